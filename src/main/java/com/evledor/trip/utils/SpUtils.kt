package com.evledor.trip.utils

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Settings in the SharedPreferences file "trip": plain strings, and objects that are
 * Java-serialized and kept as a Base64 string.
 */
object SpUtils {
    private const val FILE = "trip"

    /** The value stored under key, or default when there is none. */
    fun get(context: Context, key: String, default: Any): Any =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).all[key] ?: default

    fun put(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /** Stores value serialized; putting null removes the key. */
    fun put(context: Context, key: String, value: Any?) {
        val editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
        if (value == null) {
            editor.remove(key)
        } else {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
        }
        editor.apply()
    }

    /** The stored object, or null when nothing is stored under key. */
    fun get(context: Context, key: String): Any? {
        val text = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null)
            ?: return null
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
