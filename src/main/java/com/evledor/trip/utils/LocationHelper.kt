package com.evledor.trip.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.evledor.trip.App

/**
 * One location client at a time: startLocation replaces any running one. Each fix is stored in
 * App.aMapLocation and then handed to the callback, on the main thread, until stopLocation.
 * stopLocation leaves a client that still waits for its first fix running (its caller stops it in
 * its callback), so the map screen's service-area reply does not cut off the popups' one fix.
 */
object LocationHelper {
    private var client: AMapLocationClient? = null
    private var located = false

    fun startLocation(ctx: Context, cb: (AMapLocation) -> Unit) {
        stop()
        val newClient = AMapLocationClient(ctx.applicationContext)
        newClient.setLocationListener { location ->
            located = true
            App.aMapLocation = location
            cb(location)
        }
        client = newClient
        located = false
        newClient.startLocation()
    }

    fun stopLocation() {
        if (located) stop()
    }

    private fun stop() {
        client?.stopLocation()
        client?.onDestroy()
        client = null
    }
}
