package com.evledor.trip.utils

import android.content.Context

/** Plain string settings in the SharedPreferences file "trip". */
object SpUtils {
    private const val FILE = "trip"

    /** The value stored under key, or default when there is none. */
    fun get(context: Context, key: String, default: Any): Any =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).all[key] ?: default

    fun put(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
