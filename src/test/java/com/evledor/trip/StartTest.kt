/*
 * Checks the two ways the start can go, with setUp resetting the environment before each test. The
 * first test also grants permissions, so the splash leads to the map with the five vehicles. The
 * second leaves them ungranted, so the permission library's BridgeActivity asks and the test
 * denies everything.
 */
package com.evledor.trip

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.amap.api.maps.MapView
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start, from SplashActivity to the map screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun splashOpensTheMapWithOneMarkerPerNearbyVehicle() {
        TestEnv.allow(); TestEnv.locate()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = TestEnv.follow(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
        // The adcode comes from the fix set by TestEnv.locate.
        assertEquals("110105", App.adcode)
        val map = main.findViewById<MapView>(R.id.map).map
        val seeded = setOf("100001", "100002", "100003", "100004", "100005")
        // The set comparison ignores order, and the size check then rules out duplicate titles.
        TestEnv.waitFor("vehicle markers") { map.mapScreenMarkers.map { it.title }.toSet() == seeded }
        assertEquals(5, map.mapScreenMarkers.size)
    }

    @Test
    fun deniedPermissionShowsTheDialogAndCancelClosesTheSplash() {
        TestEnv.locate()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val bridge = TestEnv.follow(splash, BridgeActivity::class.java)
        val request = shadowOf(bridge).lastRequestedPermission
        // Every requested permission is answered as denied.
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        TestEnv.waitFor("the permission dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button declines, and the splash must then finish on its own.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestEnv.waitFor("the splash to close") { splash.isFinishing }
        // Drains every activity the splash started; MainActivity must not be among them.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(MainActivity::class.java.name in started)
    }
}
