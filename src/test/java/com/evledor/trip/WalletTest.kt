/*
 * Tests the money screens (wallet, recharge, deposit, riding cards, coupons) and the map screen's
 * ad and popups against the local backend server. Every payment goes to a payment order that is
 * never paid, so unpaid checks that the order string reached Alipay and that the app shows 支付失败.
 * Tests that need different server data rewrite the seed text with seed(), which restarts the
 * server on the edited copy. Helpers reach views in activities, dialogs and recycler rows by id,
 * and waitFor runs the main looper until each asynchronous answer has been shown.
 */
package com.evledor.trip

import android.app.Activity
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.ApiEndpoints as E
import com.alipay.sdk.app.PayTask
import com.evledor.trip.R.id.*
import com.evledor.trip.TestEnv.follow
import com.evledor.trip.TestEnv.waitFor
import com.evledor.trip.activity.*
import com.evledor.trip.model.UserInfo
import com.evledor.trip.widget.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

/** Deposit, wallet and recharge, ad and popups, with their rules. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Positional arguments: deposit 1 and certify true.
     */
    val u1 = UserInfo("u1", "13800138000", 1, true)

    @Before fun setUp() { TestEnv.reset(); TestEnv.allow(); TestEnv.locate() }

    /** The map screen from the start, [user] signed in. */
    fun main(user: UserInfo = u1): MainActivity { App.saveUser(user); return open<SplashActivity>().next() }

    inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()
    inline fun <reified T : Activity> Activity.next(): T = follow(this, T::class.java)
    /** A fresh stand-in whose seed has [from] replaced by [to]. */
    fun seed(from: String, to: String) = File.createTempFile("seed", ".json").run {
        writeText(File("stubs/backend/seed.json").readText().replace(from, to))
        // The property is read when reset starts the server, and cleared afterwards so later
        // resets use the default seed.
        System.setProperty("backend.seed", path); try { TestEnv.reset() } finally { System.clearProperty("backend.seed") }
    }

    fun View.tap(id: Int) = findViewById<View>(id).performClick()
    fun Activity.tap(id: Int) = window.decorView.tap(id)
    fun Activity.shown(id: Int) = findViewById<View>(id).isShown
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun toast(text: String) = waitFor(text) { ShadowToast.getTextOfLatestToast() == text }
    /** [pay] sends [order] to Alipay, which leaves it unpaid. */
    fun unpaid(order: String, pay: () -> Unit) {
        // Resetting the toasts first keeps a 支付失败 left over from an earlier payment from
        // satisfying the wait.
        ShadowToast.reset(); pay(); toast("支付失败"); assertTrue(order in PayTask.lastOrderInfo)
    }
    fun popups() = ShadowDialog.getShownDialogs().filterIsInstance<ActivityPopupDialog>()
    /** The [i]th popup shown (from 0). */
    fun popup(i: Int): View { waitFor("popup $i") { popups().size > i }; return popups()[i].window!!.decorView }
    fun View.image(i: Int) = findViewById<ViewGroup>(ll_images).getChildAt(i).performClick()
    fun row(a: Activity, list: Int, i: Int): View = a.findViewById<RecyclerView>(list).run {
        // Scrolling first makes sure the row is bound, because findViewHolderForAdapterPosition
        // gives null for rows that are not laid out.
        scrollToPosition(i); waitFor("row $i") { findViewHolderForAdapterPosition(i) != null }; findViewHolderForAdapterPosition(i)!!.itemView }
    fun buyFirstCard(a: Activity, name: String, order: String) {
        row(a, rv_cards, 0).run { assertEquals(name, text(tv_card_name)); performClick() }
        unpaid(order) { a.tap(btn_buy) }
    }

    @Test
    fun walletAndRecharge() {
        val main = main(); main.tap(rl_wallet)
        val w = main.next<MyWalletActivity>()
        waitFor("balance") { TestEnv.text(w, tv_balance) == "余额 10.0 元" }
        assertEquals("赠送余额 0.0 元", TestEnv.text(w, tv_give_balance))
        w.tap(btn_recharge)
        val r = w.next<RechargeActivity>()
        fun option(i: Int) = row(r, rec_recharge, i).run { text(tv_recharge_money) + text(tv_description) + findViewById<View>(tv_recharge_money).isSelected }
        // Each option reads as amount, then description, then whether its amount is selected; the
        // first option is the one selected at the start.
        assertEquals("充值20元(赠送2.0元)false", option(1))
        assertTrue(option(0).endsWith("true"))
        row(r, rec_recharge, 4).performClick()
        // Selecting row 4 moves the selection there and clears it from row 0.
        waitFor("selection") { option(4) == "充值30元(赠送5.0元优惠券3张)true" && option(0).endsWith("false") }
        r.tap(tv_pay_pro)
        assertEquals(E.paymentAgreementUrl, shadowOf(r).nextStartedActivity.getStringExtra("url"))
        // The server builds the Alipay order string with the amount rounded to two places (30
        // gives 30.0) and the payment kind as the subject.
        unpaid("total_amount=30.0&subject=recharge") { r.tap(btn_recharge) }
        Thread.sleep(3100) // the button takes one tap in 3 s
        // The second tap comes more than 3 s after the first, so the button takes it, now with the
        // first pay type chosen.
        r.findViewById<SelectPayType>(select_pay_type).getChildAt(0).performClick(); r.tap(btn_recharge); toast("请先安装微信后再支付")
    }

    @Test
    fun depositScreen() {
        // The server's copy of the user has no deposit either, so its answers agree with the user
        // saved below.
        seed("\"deposit\": 1", "\"deposit\": 0")
        val d = main(u1.copy(deposit = 0)).next<DepositRechargeActivity>()
        waitFor("cards") { d.shown(card_deposit) && d.shown(card_zhi_ma) }
        d.tap(btn_submit); toast("请选择充值方式")
        d.tap(card_deposit); d.tap(btn_submit)
        val pay = ShadowDialog.getLatestDialog() as DepositPayDialog; val v = pay.window!!.decorView
        assertEquals("99.0元", v.text(tv_amount))
        unpaid("subject=deposit") { v.tap(btn_submit) }
        Thread.sleep(3100)
        v.findViewById<SelectPayType>(select_pay_type).getChildAt(0).performClick(); v.tap(btn_submit)
        // The WeChat route gets as far as the payment library, which logs a failed signature
        // check.
        waitFor("WeChat") { ShadowLog.getLogs().any { "signature check failed" in it.msg } }
        pay.dismiss(); d.tap(card_nodepositcard); d.tap(btn_submit)
        buyFirstCard(d.next<NoDepositCarBuyActivity>(), "免押金卡(30天)", "total_amount=9.9&subject=nodepositcard")
        d.tap(card_zhi_ma)
        // Retries until the offer dialog exists and its positive button takes the click.
        waitFor("download offer") { ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)?.performClick() == true }
        waitFor("Alipay page") { shadowOf(d).peekNextStartedActivity()?.dataString == "https://m.alipay.com" }
    }

    @Test
    fun adAndPopups() {
        var main = main()
        waitFor("ad") { main.shown(mainactivity_notif_bg) }
        popup(0).image(0); TestEnv.assertStarted(main, RechargeActivity::class.java)
        main = open(); popup(1).image(1)
        buyFirstCard(main.next<RidingCardBuyActivity>(), "月卡", "total_amount=25.0&subject=ridingcard")
        main = open(); popup(2).run { tap(cb_today); image(2) }; toast("优惠券领取成功")
        val c = main.next<MyCouponActivity>()
        assertEquals(listOf("2.0元", "5.0元"), (0..1).map { row(c, rv_coupons, it).text(tv_amount) })
        main = open() // ticked today: no popup
        waitFor("ad") { main.shown(mainactivity_notif_bg) }
        // Five more looper turns about a second apart, to give a popup that should not come the
        // time to appear.
        repeat(5) { Thread.sleep(200); waitFor("") { true } }
        assertEquals(3, popups().size)
    }

    @Test
    fun areaFlagHidesCardAndDepositClosesScreen() {
        // Sets the deposit flag on the area, which makes the screen show only the Zhima card and
        // close itself.
        seed("{\"deposit\": false", "{\"deposit\": true")
        App.saveUser(u1.copy(deposit = 0))
        val d = open<DepositRechargeActivity>()
        waitFor("Zhima card, close") { d.shown(card_zhi_ma) && d.isFinishing }
        assertFalse(d.shown(card_deposit))
    }
}
