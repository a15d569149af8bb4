// Stand-in for the AMap search service (a map service we can't have): reverse geocoding from the stand-in place table.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.Locale;

/** The nearest stand-in place gives the adcode and "<place>附近 (lat,lng)"; answers come on the main looper. */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(() -> {
            OnGeocodeSearchListener target = listener;
            if (target == null) return;
            LatLonPoint p = query == null ? null : query.getPoint();
            if (p == null) {
                target.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                return;
            }
            // The query's radius and coordinate type are ignored here; real AMap reverse-geocodes
            // the point over the network, while this stub names the nearest table place at any
            // distance.
            StandInPlaces.Place place = StandInPlaces.nearest(p.getLatitude(), p.getLongitude());
            String text = String.format(Locale.US, "%s附近 (%.6f,%.6f)", place.name, p.getLatitude(), p.getLongitude());
            target.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(text, place.adcode)),
                    AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
