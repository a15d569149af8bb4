/*
 * Covers scanning a vehicle code from the map, the ride that follows, and paying for orders. map
 * writes a copy of the backend seed with text replacements, has TestEnv.reset use it, signs in u1
 * with a balance of 10.0 and follows the splash to MainActivity. scan clicks the scan button and,
 * when given a code, answers the scanner request with it. pay cycles through pay types on a pay
 * view and waits for each outcome toast.
 */
package com.evledor.trip

import android.app.*
import android.content.*
import android.os.*
import android.view.*
import android.widget.*
import androidx.test.platform.app.InstrumentationRegistry
import com.alipay.sdk.app.PayTask
import com.evledor.trip.TestEnv.follow
import com.evledor.trip.TestEnv.text
import com.evledor.trip.TestEnv.waitFor
import com.evledor.trip.activity.*
import com.evledor.trip.model.*
import com.evledor.trip.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

/** Scan to ride, the order pay dialog; u1 has 10 yuan, unpaid trip o13 (3.5). */
@RunWith(RobolectricTestRunner::class)
class ScanRideTest {
    /** Signed-in map on the seed with [edits]. */
    private fun map(vararg edits: Pair<String, String>): MainActivity {
        // Each pair replaces every occurrence in the whole seed text, in order; a pattern that is
        // absent leaves the seed unchanged without any error.
        File("target/scan-ride-seed.json").writeText(edits.fold(File("stubs/backend/seed.json").readText()) { s, (a, b) -> s.replace(a, b) })
        // The seed path is set only around reset and cleared at once, so it does not carry into
        // later tests.
        System.setProperty("backend.seed", "target/scan-ride-seed.json"); TestEnv.reset(); System.clearProperty("backend.seed")
        TestEnv.allow(); TestEnv.locate(); App.saveUser(UserInfo("u1", "13800138000", 1, true, 10.0))
        return follow(buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)
    }

    /**
     * Clearing toasts after a match means a later wait for the same text needs a new toast.
     */
    private fun toast(s: String) { waitFor(s) { ShadowToast.getTextOfLatestToast() == s }; ShadowToast.reset() }
    /**
     * Joins the texts of several views with "|"; a Dialog is searched as a dialog, and anything
     * else is cast to an Activity.
     */
    private fun t(v: Any, vararg ids: Int) = ids.joinToString("|") { (if (v is Dialog) v.findViewById(it) else (v as Activity).findViewById<TextView>(it)).text }
    private fun red(a: Activity) = a.findViewById<TextView>(R.id.progressbar_can_batperc).currentTextColor == a.getColor(android.R.color.holo_red_light)
    /**
     * Waits until both rule texts are filled in, then returns the same activity.
     */
    private fun rules(a: Activity) = a.also { waitFor("rules") { t(it, R.id.tv_accounting_rules) != "" && t(it, R.id.tv_scanresulta_remind) != "" } }

    private fun scan(main: MainActivity, code: String? = null) {
        // A second is idled before each click so that the scan button's throttle doesn't swallow
        // it. With no code, only the click's own outcome is left to check, such as paying the open
        // trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); main.findViewById<View>(R.id.img_scan_code).performClick()
        code ?: return
        // Waits until the scanner is queued, then takes it; request code 101 carries the result
        // back.
        waitFor("scanner") { shadowOf(main).peekNextStartedActivityForResult()?.intent?.component?.className == NewQrScanActivity::class.java.name }
        val scanner = shadowOf(main).nextStartedActivityForResult; assertEquals(101, scanner.requestCode)
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
    }

    private fun pay(types: SelectPayTypeEnd, button: View, vararg answers: Pair<Int, String>) =
        answers.forEach { (type, answer) -> types.point = type; button.performClick(); toast(answer); Thread.sleep(3100) }

    @Test
    fun scanPaysTheOpenTripThenRides() {
        // After paying o13 the balance is 10.0 - 3.5 = 6.5, which meets this restrict; the 6.6
        // used in the last test does not.
        val main = map("\"restrict\": 2.0" to "\"restrict\": 6.5")
        scan(main); toast("余额支付成功")
        // A leading space and a trailing letter make the code malformed.
        scan(main, " 100001x"); toast("二维码格式不正确")
        scan(main, "999999"); waitFor("alert") { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "车辆不存在" }
        // A URL carrying vid=100002 is accepted and opens the scan result.
        scan(main, "https://qr.example/s?vid=100002"); val car = rules(follow(main, ScanResultActivity::class.java))
        assertEquals("车辆编号：100002|35%|不足2分钟免费|站点外还车需加收5.0元,运营区域外需加收10.0元;",
            t(car, R.id.tv_car_num, R.id.progressbar_can_batperc, R.id.tv_accounting_rulesbase, R.id.tv_scanresulta_remindbase))
        // The 35% battery is shown in red.
        assertTrue(red(car)); car.findViewById<View>(R.id.btn_confirm).performClick()
        val ride = follow(follow(car, UnlockLodingActivity::class.java), RidingInActivity::class.java)
        // A fresh MainActivity opened during the ride goes straight to the riding screen.
        assertEquals("车辆编号：100002", text(follow(buildActivity(MainActivity::class.java).setup().get(), RidingInActivity::class.java), R.id.tv_riding_car_num))
        ride.findViewById<View>(R.id.btn_return_car).performClick()
        val end = follow(ride, EndOfStrokeActivity::class.java)
        // The fees arrive after the screen opens, hence the wait.
        waitFor("fees") { t(end, R.id.endofridinga_amount_tv, R.id.endofridinga_timeprice_tv) == "1.5元|1.5元" }
        // Type 1 fails because WeChat is not installed, type 2 fails at Alipay by default, and
        // type 3 pays from the balance.
        pay(end.findViewById(R.id.endofridinga_choosepaytype_view), end.findViewById(R.id.endofridinga_pay_btn), 1 to "请先安装微信后再支付", 2 to "支付失败", 3 to "余额支付成功")
    }

    @Test
    fun unpaidTripOpensThePayDialog() {
        val main = map("\"balance\": 10.0" to "\"balance\": 1.0")
        // With a balance of 1.0 the 3.5 trip cannot be paid, so the pay dialog follows the toast.
        scan(main); toast("余额不足")
        waitFor("dialog") { main.orderPayDialog?.isShowing == true }; val d = main.orderPayDialog!!
        assertEquals("3.5元|无优惠", t(d, R.id.dialog_orderpay_tv_amount, R.id.dialog_orderpay_coupontype_tv))
        d.findViewById<View>(R.id.tv_order_info).performClick(); TestEnv.assertStarted(main, TripDetailActivity::class.java)
        d.findViewById<View>(R.id.tv_doubt).performClick(); TestEnv.assertStarted(main, ChargeStandardActivity::class.java)
        val types = d.findViewById<SelectPayTypeEnd>(R.id.select_pay_type_end); val button = d.findViewById<View>(R.id.btn_recharge)
        pay(types, button, 1 to "请先安装微信后再支付", 2 to "支付失败")
        // The next Alipay result is set to "9000", so this attempt succeeds.
        PayTask.setNextResultForTest("9000"); pay(types, button, 2 to "支付成功")
        // Back from Alipay, the map polls the order (unpaid at the stand-in) every 5 s up to the 6th message.
        val back = { InstrumentationRegistry.getInstrumentation().callActivityOnResume(main) }; back()
        // Matches any showing dialog whose text contains the processing message.
        fun polling() = ShadowDialog.getShownDialogs().any { it.isShowing && shadowOf(it.window!!.decorView).innerText().contains("订单处理中") }
        waitFor("poll") { polling() }; val shown = SystemClock.uptimeMillis()
        // The wait gets a larger limit because the poll runs for half a minute; the dialog must
        // stay up for at least 29 s.
        waitFor("poll's end", 90) { !polling() }; assertTrue(SystemClock.uptimeMillis() - shown >= 29000)
        // Showing the dialog for o14 replaces the current one, whose amount now reads 2.0.
        main.showOrderPayDialog(GetRidingOrderBean("o14", amount = 2.0, costprice = 2.0)) // another unpaid order
        assertEquals("2.0元", t(main.orderPayDialog!!, R.id.dialog_orderpay_tv_amount)); main.orderPayDialog!!.dismiss()
        scan(main); toast("余额不足"); waitFor("dialog again") { main.orderPayDialog?.isShowing == true }; val d2 = main.orderPayDialog!!
        PayTask.setNextResultForTest("9000"); pay(d2.findViewById(R.id.select_pay_type_end), d2.findViewById(R.id.btn_recharge), 2 to "支付成功")
        // After a second payment the poll starts again, so a finished poll does not block the next
        // one.
        back(); waitFor("poll again") { polling() }
    }

    @Test
    fun lowBalanceOffersRechargeAndDistanceFares() {
        // restrict 6.6 is above the 6.5 left after o13, so the second scan offers a recharge; the
        // other two edits produce the fare and remind texts asserted below.
        val main = map("\"restrict\": 2.0" to "\"restrict\": 6.6", "\"charge_type\": 1" to "\"charge_type\": 2", "\"mode\": 1" to "\"mode\": 2")
        scan(main); toast("余额支付成功"); scan(main)
        waitFor("recharge dialog") { ShadowDialog.getLatestDialog() is RechargeDialog }
        (ShadowDialog.getLatestDialog() as RechargeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("recharge") { shadowOf(main).peekNextStartedActivity()?.component?.className == RechargeActivity::class.java.name }
        // The scan result is built directly from a RidingOrder extra, without any scan.
        val car = rules(buildActivity(ScanResultActivity::class.java, Intent().putExtra("carInfo", RidingOrder("100001", 1.0, 40))).setup().get())
        assertEquals("不足2分钟且不足0.5公里免费|区域内但非站点内将无法还车。运营区域外需加收10.0元", t(car, R.id.tv_accounting_rulesbase, R.id.tv_scanresulta_remindbase))
        // Unlike the 35% car in the first test, this car's battery text is not red.
        assertFalse(red(car))
    }
}
