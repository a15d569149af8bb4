package com.evledor.trip.activity

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.evledor.trip.utils.CoordinateConverter

/** Trip tracks are recorded by the device in GPS (WGS-84) coordinates; the map shows GCJ-02. */
object LatLngConverter {
    fun convert(context: Context, latLng: LatLng): LatLng = CoordinateConverter.toGcj(latLng.latitude, latLng.longitude)
}
