/*
 * Tests the trip screens against the local backend server that TestEnv.reset starts afresh before
 * each test. Each test reaches the trip list the way a user would, through the splash, the map
 * screen and its drawer, and checks what the screens show once the server's answers arrive. The
 * helpers adapter, shown and texts read the list's data and the visible text of any view tree, so
 * assertions compare whole rows and banners as single strings. The last test swaps in a reduced
 * seed file before the server starts, to see the list with no paid trips.
 */
package com.evledor.trip

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.evledor.trip.activity.TripActivity
import com.evledor.trip.activity.TripDetailActivity
import com.evledor.trip.model.MyTripBean
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.CoordinateConverter
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The trip list (paging, unpaid banner) and the trip detail (track, fees, pay again). */
@RunWith(RobolectricTestRunner::class)
class TripTest {
    @Before
    fun setUp() = TestEnv.reset()

    /** From the start, u1 signed in, the drawer's trips entry. */
    private fun trips(): TripActivity {
        TestEnv.allow(); TestEnv.locate()
        val main = TestEnv.follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)
        // The user is saved only after the map screen is up, so the drawer entry opens the list as
        // u1.
        App.saveUser(UserInfo("u1", "13800138000", deposit = 1, certify = true, amount = 10.0))
        main.findViewById<View>(R.id.rl_trip).performClick()
        return TestEnv.follow(main, TripActivity::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    private fun adapter(a: TripActivity) = a.findViewById<RecyclerView>(R.id.rec_trip).adapter as BaseQuickAdapter<MyTripBean, *>

    private fun shown(v: View) = v.visibility == View.VISIBLE

    /** The texts a view shows, depth first, separated by spaces. */
    private fun texts(v: View): String = if (v is TextView) v.text.toString()
        else (0 until (v as ViewGroup).childCount).joinToString(" ") { texts(v.getChildAt(it)) }

    @Test
    fun listShowsPaidTripsAndPagesOnFromTheLastPaidTripUntilAnEmptyPage() {
        val trips = trips(); val adapter = adapter(trips)
        // Nine rows, although the server answers with pages of up to 10 ended trips, newest first:
        // the later assertions show the list only ever holds o12 down to o1, so the unpaid trip in
        // that first page is not among the rows.
        TestEnv.waitFor("the first page") { adapter.data.size == 9 }
        val row = trips.findViewById<RecyclerView>(R.id.rec_trip).getChildAt(0)
        assertEquals("2025-03-12 18:27:00 14分 1.5元", texts(row))
        val banner = trips.findViewById<View>(R.id.mytripa_nopayorder_ly)
        assertEquals(true to "2025-03-13 09:34:00 40分 3.5元 去支付", shown(banner) to texts(banner))
        val more = adapter.loadMoreModule
        var triggers = 0
        // At most 5 load-more turns, so a list that never reaches End ends up failing the
        // assertion below instead of looping forever.
        while (more.loadMoreStatus != LoadMoreStatus.End && triggers++ < 5) {
            more.loadMoreToLoading()
            TestEnv.waitFor("load-more to settle") { more.loadMoreStatus != LoadMoreStatus.Loading }
            // The second page holds the trips started before the last paid row, which brings the
            // list to 12; the page after that is empty and sets End.
            if (triggers == 1) assertEquals(12, adapter.data.size)
        }
        assertEquals(LoadMoreStatus.End, more.loadMoreStatus)
        assertEquals((12 downTo 1).map { "o$it" }, adapter.data.map { it.orderid })
        row.performClick()
        assertEquals("o12", (TestEnv.follow(trips, TripDetailActivity::class.java).intent
            .getSerializableExtra("key_orderinfo") as MyTripBean).orderid)
    }

    @Test
    fun detailOfTheUnpaidTripShowsTrackAndFeesAndPaysFromTheBalance() {
        val trips = trips()
        TestEnv.waitFor("the unpaid banner") { shown(trips.findViewById(R.id.mytripa_nopayorder_ly)) }
        trips.findViewById<View>(R.id.mytripa_nopayorder_ly).performClick()
        val d = TestEnv.follow(trips, TripDetailActivity::class.java)
        TestEnv.waitFor("the fees and addresses") {
            TestEnv.text(d, R.id.mytripdetail_overtimeprice_tv) == "时长费用: 3.5元" && TestEnv.text(d, R.id.mytripdetail_endlocation_tv).length > 4
        }
        // Fees come from the order's charge list: the time fee is 3.5 and the distance fee is 0.
        assertEquals("100003 NO20250313093400 骑行距离0.45公里 骑行时长40分 骑行费用3.5元 里程费用: 0.0元", listOf(R.id.mytripdetail_ordervid_tv,
            R.id.mytripdetail_orderno_tv, R.id.mytripdetail_orderridedistance_tv, R.id.mytripdetail_orderidetime_tv,
            R.id.mytripdetail_orderendcost_tv, R.id.mytripdetail_overdistanceprice_tv).joinToString(" ") { TestEnv.text(d, it) })
        assertEquals(true, TestEnv.text(d, R.id.mytripdetail_orderstartlocation_tv).startsWith("起点: 北京市朝阳区附近"))
        val map = d.findViewById<MapView>(R.id.mytripdetail_mapview).map
        // The markers are expected at the trip's start and end points after
        // CoordinateConverter.toGcj, in that order.
        val gcj = listOf(CoordinateConverter.toGcj(39.992, 116.4785), CoordinateConverter.toGcj(39.996, 116.4783))
        assertEquals(gcj, map.mapScreenMarkers.map { it.position })
        assertEquals(5, map.mapPolylines.single().options.points.size)
        val pay = d.findViewById<View>(R.id.mytripdetail_pay_btn)
        assertEquals(true, shown(pay))
        pay.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("待支付 3.5 元", texts(dialog.findViewById(R.id.tv_pay_again_amount)))
        dialog.findViewById<View>(R.id.btn_pay_again).performClick()
        // Paying from the balance hides the pay button once the server reports success.
        TestEnv.waitFor("the pay button to hide") { !shown(pay) }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // An order the server does not know: its error reply has no data, and the page stays empty.
        val gone = Robolectric.buildActivity(TripDetailActivity::class.java, Intent().putExtra("key_orderinfo",
            MyTripBean("o99", "", "", 0, "NO0", "100001", 1.0, 0.0, 1))).setup().get()
        // The server answers this unknown order id with an error whose data is null; 20 turns give
        // that reply two seconds of app time to arrive before the check that nothing was filled
        // in.
        TestEnv.settle(20)
        assertEquals("", TestEnv.text(gone, R.id.mytripdetail_ordervid_tv))
    }

    @Test
    fun withOnlyAnUnpaidTripTheListShowsTheEmptyViewAndTheBanner() {
        val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
        // Keeps only order o13, the unpaid one, so the list can have no paid trip at all.
        seed.getAsJsonArray("orders").removeAll { it.asJsonObject["orderid"].asString != "o13" }
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        System.setProperty("backend.seed", file.path)
        // Restarts the server so it reads this seed; the property is cleared even if the restart
        // fails, so later tests read the default seed again.
        try { TestEnv.reset() } finally { System.clearProperty("backend.seed") }
        val trips = trips(); val list = trips.findViewById<RecyclerView>(R.id.rec_trip)
        TestEnv.waitFor("the unpaid banner") { shown(trips.findViewById(R.id.mytripa_nopayorder_ly)) }
        assertEquals(0, adapter(trips).data.size)
        // With no data, the list's only child is its empty view.
        assertEquals("暂无行程", texts(list.getChildAt(0)))
    }
}
