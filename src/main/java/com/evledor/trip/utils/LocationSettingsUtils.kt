/*
 * Reads the platform LocationManager to tell whether location is on at all or in high-accuracy
 * mode, and opens the system location settings screen so the user can switch it on.
 */
package com.evledor.trip.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object LocationSettingsUtils {

    /** True when GPS or network location is on. */
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** High-accuracy mode: both GPS and network location are on. */
    fun isHighAccuracyMode(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // A Context that is not an Activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity opens the settings screen in its own task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
