package com.evledor.trip.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.evledor.trip.App

/**
 * Each startLocation runs its own client, since several screens ask at once (the map's service
 * areas, its popups, the splash, recharge). Each fix is stored in App.aMapLocation and then handed
 * to that request's callback, on the main thread. stopLocation ends the requests that have had a
 * fix; one still waiting for its first fix goes on, so no caller cuts off another's fix.
 */
object LocationHelper {
    /** The running clients, each with whether it has had a fix. */
    private val clients = LinkedHashMap<AMapLocationClient, Boolean>()

    fun startLocation(ctx: Context, cb: (AMapLocation) -> Unit) {
        val client = AMapLocationClient(ctx.applicationContext)
        clients[client] = false
        client.setLocationListener { location ->
            clients[client] = true
            App.aMapLocation = location
            cb(location)
        }
        client.startLocation()
    }

    fun stopLocation() {
        for (client in clients.filterValues { it }.keys) {
            client.onDestroy()
            clients.remove(client)
        }
    }
}
