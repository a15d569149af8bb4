/*
 * Exercises the signed-in map screen. start saves u1 as certified with a deposit, follows the
 * splash to MainActivity and waits until the five cars are the only markers, and still are once
 * pending start-up responses have arrived. Tests then move the camera, tap markers and click
 * views, and poll the map's markers and polygons through the short helpers. main is reassigned
 * when a test reopens the screen, so map looks up the MapView again on every read. Wherever timers
 * matter, such as the double press to exit and reservation expiry, the clock is advanced on the
 * main looper.
 */
package com.evledor.trip

import android.graphics.Color.argb
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.ApiEndpoints
import com.amap.api.maps.*
import com.amap.api.maps.model.*
import com.evledor.trip.TestEnv.LAT
import com.evledor.trip.TestEnv.LNG
import com.evledor.trip.TestEnv.waitFor
import com.evledor.trip.activity.SearchActivity
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.CoordinateConverter.toGps
import com.tencent.bugly.beta.*
import com.tencent.bugly.proguard.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

/** The map screen, signed in. */
@RunWith(RobolectricTestRunner::class)
class MapHomeTest {
    /**
     * "100001" through "100005", already in sorted order so the list can be compared with
     * titles().
     */
    private val cars = (1..5).map { "10000$it" }
    private lateinit var main: MainActivity
    private val map get() = main.findViewById<MapView>(R.id.map).map

    private fun start() {
        TestEnv.reset(); TestEnv.allow(); TestEnv.locate()
        App.saveUser(UserInfo("u1", "13800138000", deposit = 1, certify = true))
        main = TestEnv.follow(buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)
        waitFor("cars") { titles() == cars }
        TestEnv.settle(20); waitFor("settled") { titles() == cars } // start-up requests answered
    }

    /**
     * Sorted so that comparisons don't depend on the order in which markers were added.
     */
    private fun titles() = map.mapScreenMarkers.map { it.title }.sorted()
    private fun fills() = map.mapPolygons.map { it.options.fillColor }
    private fun t(id: Int) = TestEnv.text(main, id)
    private fun booked() = t(R.id.tv_appoint_car) == "取消预约"
    private fun shown(id: Int) = main.findViewById<View>(id).isShown
    /**
     * True once there is no booking, no vehicle card, and the plain car markers are back.
     */
    private fun reset() = !booked() && !shown(R.id.ll_car_content_info) && titles() == cars
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun move(lat: Double, lng: Double, z: Float = 16f) = map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(lat, lng), z, 0f, 0f)))
    /**
     * first throws if no marker has the title; the wait returns once the vehicle card is shown.
     */
    private fun tap(title: String) { map.performMarkerClick(map.mapScreenMarkers.first { it.title == title }); waitFor("route") { shown(R.id.ll_car_content_info) } }
    private fun reserve() { click(R.id.tv_appoint_car); waitFor("booked") { booked() } }

    @Test
    fun mapHome() {
        // The upgrade listener is called before start, so the new-version alert is already there
        // when the map is checked.
        Beta.upgradeListener.onUpgrade(0, UpgradeInfo(B().apply { j = y(); k = x(); q = HashMap() }), false, false)
        start(); waitFor("area") { map.mapPolygons.size == 1 }
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Exactly one polyline is on the map, and it is dotted.
        val area = map.mapPolygons[0]; assertTrue(map.mapPolylines.single().options.isDottedLine)
        assertEquals(LatLng(40.0, 116.495), area.options.points[2]) // from "lng,lat|..."
        val seen = map.mapScreenMarkers
        move(LAT + 0.00135, LNG) // 150 m: areas reload (first geocode), vehicles stay
        waitFor("areas") { map.mapPolygons.any { it !== area } }
        // After settling, the marker list is still the one captured before the move, so a 150 m
        // move did not reload the vehicles.
        TestEnv.settle(10); assertEquals(seen, map.mapScreenMarkers)
        val area2 = map.mapPolygons.single()
        move(LAT + 0.00225, LNG) // 250 m: vehicles reload, same city
        // The first marker not being in seen shows that the vehicles were rebuilt, not kept.
        waitFor("cars") { titles() == cars && map.mapScreenMarkers[0] !in seen }
        // The area is the same object as before, since the city did not change, but it is now
        // hidden.
        assertSame(area2, map.mapPolygons.single()); assertFalse(area2.isVisible)
        move(31.2317, 121.4727, 12f) // other city, zoom < 13
        waitFor("city") { map.mapPolygons.any { it !== area2 && it.isVisible } }
        // The center button brings the camera back to the fix set by TestEnv.locate.
        click(R.id.img_move_center); waitFor("fix") { map.cameraPosition.target == LatLng(LAT, LNG) }
        shadowOf(main).clickMenuItem(R.id.menu_activity)
        assertTrue(shadowOf(main).nextStartedActivity.getStringExtra("url")!!.startsWith(ApiEndpoints.promotionUrl))
        val back = { main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(0, KeyEvent.KEYCODE_BACK)) }
        // The two presses are 2.1 s apart, so the second counts as a fresh first press and only
        // shows the toast; the third, with no time advanced, finishes the activity.
        back(); idle(2100); back()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast()); assertFalse(main.isFinishing)
        back(); assertTrue(main.isFinishing)
    }

    @Test
    fun vehicleTap() {
        // Distance and time round up: 140.1 m shows as 141 m, and 117 s as 2 minutes.
        start(); tap("100001"); assertEquals("141米 2分钟", t(R.id.tv_distance) + " " + t(R.id.tv_timer)) // 140.1 m, 117 s
        // The range text and the end-point marker arrive after the card, hence the wait.
        waitFor("range") { t(R.id.tv_can_travel_mile) == "40公里" && "终点" in titles() }
    }

    @Test
    fun reservation() {
        // Right after booking, the countdown reads 14:xx or 15:xx.
        start(); tap("100001"); reserve(); assertTrue(t(R.id.tv_retention_time).matches(Regex("1[45]:\\d\\d")))
        click(R.id.tv_search_for_bell); waitFor("ring") { ShadowLog.getLogsForTag("trip").any { it.msg == "寻车指令发送成功" } }
        // A fresh MainActivity must restore the booking, car number included, from what the first
        // one left.
        main = buildActivity(MainActivity::class.java).setup().get() // coming back
        waitFor("back") { booked() && t(R.id.tv_car_num) == "100001" }
        click(R.id.tv_appoint_car); waitFor("cancel") { reset() }
        // Idling 900000 ms, fifteen minutes, lets the booking run out, which clears the card and
        // markers just as a cancel does.
        tap("100002"); reserve(); idle(900_000); waitFor("expiry") { reset() }
    }

    @Test
    fun parkingTab() {
        start(); val tabs = main.findViewById<ViewGroup>(R.id.segmentcontrolview)
        // The parking tab replaces the car markers with the two sites and their two area colours.
        tabs.getChildAt(1).performClick(); waitFor("sites") { titles() == listOf("东门停车点", "南路停车点") && fills().containsAll(listOf(argb(50, 50, 182, 171), argb(50, 224, 27, 27))) }
        // A site can be tapped for a route but not booked.
        tap("东门停车点"); assertFalse(shown(R.id.tv_appoint_car))
        // Switching back restores the cars and a single area colour.
        tabs.getChildAt(0).performClick(); waitFor("cars") { titles() == cars && fills() == listOf(argb(50, 146, 213, 243)) }
        tap("100002"); assertTrue(shown(R.id.tv_appoint_car))
    }

    @Test
    fun searchPlace() {
        start(); click(R.id.tv_title); val req = shadowOf(main).nextStartedActivityForResult; assertEquals(1011, req.requestCode)
        // The search screen is built from the same intent and made visible so its list lays out
        // items.
        val search = buildActivity(SearchActivity::class.java, req.intent).setup().visible().get()
        search.findViewById<EditText>(R.id.edit_query).setText("海淀")
        val tip = { search.findViewById<RecyclerView>(R.id.rec_search_result).findViewHolderForAdapterPosition(0)?.itemView as TextView? }
        waitFor("tips") { tip()?.text.toString() == "北京市海淀区" }
        // The result the search screen set is delivered to main by hand, with the original request
        // intent.
        tip()!!.performClick(); shadowOf(main).receiveResult(req.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        waitFor("moved") { map.cameraPosition.target == LatLng(39.9593, 116.2981) }
    }

    @Test // a (0,0) fix is not the first fix; a failed vehicle load closes its dialog
    fun zeroFixAndFailedLoad() {
        TestEnv.reset(); TestEnv.allow(); TestEnv.locate(0.0, 0.0)
        main = TestEnv.follow(buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)
        // The (0,0) fix is not taken as a first fix, so the default location is applied and the
        // camera sits on it at zoom 10.
        waitFor("fallback") { main.defaultLocationApplied }; TestEnv.settle(10)
        assertEquals(LatLng(39.904989, 116.405285) to 10f, map.cameraPosition.run { target to zoom })
        // Port 1 on loopback makes the vehicle reload fail that the 250 m move triggers.
        ApiEndpoints.apiBaseUrl = "http://127.0.0.1:1/"; move(39.904989 + 0.00225, 116.405285) // 250 m
        // Both the error toast and a closed loading dialog are required, so a dialog left open
        // fails the test.
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "网络异常" && main.loadingDialog?.isShowing == false }
    }

    @Test // GCJ-02 39.913345,116.384047 is GPS 39.911954,116.377817
    fun gcj02ToGps() = assertEquals(0f, AMapUtils.calculateLineDistance(toGps(39.91334545536069, 116.38404722455657), LatLng(39.911954, 116.377817)), 2f)
}
