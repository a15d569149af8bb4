/*
 * Each call builds a new GeocodeSearch, attaches a listener and starts one asynchronous query. The
 * answer arrives later on that listener, which filters it before calling the caller's callback.
 */
package com.evledor.trip.utils

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

/** Reverse geocoding of a map (GCJ-02) point within 200 m; only successful answers reach the callback. */
object GeocodeHelper {
    fun regeocode(context: Context, latLng: LatLng, callback: RegeocodeCallback) {
        val search = GeocodeSearch(context)
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // A failed code or a null result is dropped without any call, so the caller gets
                // no error signal and must not wait for one.
                if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) callback.onRegeocodeSearched(result)
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
        })
        // GeocodeSearch.AMAP marks the point as already in the map's coordinate system, so it is
        // searched exactly as given.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 200f, GeocodeSearch.AMAP))
    }
}
