package com.evledor.trip.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.evledor.trip.App

/**
 * One location client at a time: startLocation replaces any running one. Each fix is stored in
 * App.aMapLocation and then handed to the callback, on the main thread, until stopLocation.
 */
object LocationHelper {
    private var client: AMapLocationClient? = null

    fun startLocation(ctx: Context, cb: (AMapLocation) -> Unit) {
        stopLocation()
        val newClient = AMapLocationClient(ctx.applicationContext)
        newClient.setLocationListener { location ->
            App.aMapLocation = location
            cb(location)
        }
        client = newClient
        newClient.startLocation()
    }

    fun stopLocation() {
        client?.stopLocation()
        client?.onDestroy()
        client = null
    }
}
