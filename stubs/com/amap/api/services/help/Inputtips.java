// Stand-in for the AMap search service (a map service we can't have): input tips from the stand-in place table.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/** Tips are the places whose name contains the keyword (and the city, when limited to it); code 1000 on the main looper. */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        mainHandler.post(() -> {
            InputtipsListener target = listener;
            if (target == null) return;
            List<Tip> tips = new ArrayList<>();
            for (StandInPlaces.Place place : StandInPlaces.search(query.getKeyword())) {
                if (query.getCityLimit() && query.getCity() != null && !place.name.contains(query.getCity())) continue;
                tips.add(new Tip(place.name, new LatLonPoint(place.lat, place.lng), place.name));
            }
            target.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
