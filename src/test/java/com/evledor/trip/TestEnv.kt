package com.evledor.trip

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import app.endpoints.ApiEndpoints
import backend.BackendServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What a device and a user give the app: the backend stand-in, permissions, a location fix. */
object TestEnv {
    const val LAT = 39.9900
    const val LNG = 116.4800
    var server: BackendServer? = null
        private set

    /** Fresh backend state and fresh app state (statics outlive a test under Robolectric). */
    fun reset() {
        server?.stop()
        server = BackendServer.start(0)
        ApiEndpoints.apiBaseUrl = server!!.baseUrl()
        App.userInfo = null; App.appParam = null; App.adcode = null; App.location = null; App.aMapLocation = null
        LoginUtils.authPrompted = false; LoginUtils.needRefreshOrder = false
        EventBus.getDefault().removeAllStickyEvents()
        // As on a phone, the app's own task is listed, with the map on top (isTopActivity reads it).
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
            ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, MainActivity::class.java) }))
    }

    fun allow(vararg permissions: String = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
    }

    fun locate(lat: Double = LAT, lng: Double = LNG) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    /** Runs the main looper (100 ms of app time a turn) until the condition holds. */
    fun waitFor(what: String, seconds: Int = 15, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Runs the main looper for [turns] turns of 100 ms app time, so requests in flight are answered. */
    fun settle(turns: Int) = repeat(turns) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    /** Follows the screen the activity started, as Android would start it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var intent = shadowOf(from).peekNextStartedActivity()
        waitFor("${cls.simpleName} to start") {
            intent = shadowOf(from).peekNextStartedActivity(); intent?.component?.className == cls.name
        }
        shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun <T : Activity> assertStarted(from: Activity, cls: Class<T>) =
        assertEquals(cls.name, shadowOf(from).nextStartedActivity?.component?.className)
}
