/*
 * Tests the customer-service sheet, fault and parking reports, invite sharing, web pages and two
 * library widgets. start resets the environment and, when asked, saves u1 before the splash so the
 * map comes up signed in. signIn can also be called later, and the next click sees the saved user
 * without a restart. sheet opens the service sheet from the map and clicks one item in the latest
 * dialog. url and reported read what a click produced: the started intent's url extra, or the last
 * report the server recorded.
 */
package com.evledor.trip

import android.app.*
import android.content.*
import android.graphics.drawable.BitmapDrawable
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.ApiEndpoints
import app.ui.getItemView
import com.evledor.trip.R.id.*
import com.evledor.trip.activity.*
import com.evledor.trip.model.UserInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sylelin.library.commonwidget.ClearEditText
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Service sheet, reports, sharing, web pages, library widgets. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private fun start(signedIn: Boolean): MainActivity {
        TestEnv.reset(); TestEnv.allow(); TestEnv.locate()
        if (signedIn) signIn()
        return TestEnv.follow(Robolectric.setupActivity(SplashActivity::class.java), MainActivity::class.java)
    }

    private fun signIn() = App.saveUser(UserInfo("u1", "13800138000", 1, true))
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun toast(t: String) = TestEnv.waitFor(t) { toast() == t }
    private fun url(a: Activity) = shadowOf(a).nextStartedActivity.getStringExtra("url")
    // Fails if TestEnv.server is null; the report map prints as {key=value, ...}.
    private fun reported() = TestEnv.server!!.reports().last().toString()
    private fun sheet(a: Activity, id: Int) = click(a, img_customer_service).let { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick() }

    @Test
    fun serviceSheet() {
        val main = start(false)
        // Signed out, every sheet item leads to Login.
        for (id in listOf(tv_repair, tv_feedback, tv_help, tv_reporting)) { sheet(main, id); TestEnv.assertStarted(main, LoginActivity::class.java) }
        signIn()
        // Signed in, the links carry the user id as uid.
        sheet(main, tv_feedback); assertEquals(ApiEndpoints.feedbackUrl + "?uid=u1", url(main))
        sheet(main, tv_help); assertEquals(ApiEndpoints.helpCenterUrl + "?uid=u1", url(main))
        sheet(main, tv_repair); val f = TestEnv.follow(main, ReportFaultActivity::class.java)
        type(f, et_vid, "100001"); type(f, et_remark, "刹车坏了")
        click(f, btn_submit); toast("提交成功")
        // The report holds the vehicle id, the user id and the remark, in that order.
        assertEquals("{vid=100001, uid=u1, remark=刹车坏了}", reported())
    }

    @Test
    fun reportIllegalParking() {
        val main = start(true); sheet(main, tv_reporting)
        val r = TestEnv.follow(main, ReportIllegalActivity::class.java)
        val commit = { click(r, reportillegala_commit_btn); toast() }
        // The checks run in a fixed order: vehicle id, type, photo, then description. Each commit
        // returns the first failing message.
        assertEquals("车辆编号不能为空", commit())
        click(r, reportillegala_scan_img)
        TestEnv.waitFor("scanner") { shadowOf(r).peekNextStartedActivity()?.component?.className == NewQrScanActivity::class.java.name }
        val scan = shadowOf(r).nextStartedActivityForResult.intent
        // Feeds a scanned string back as the scanner's result and returns the toast it causes.
        val scanned = { s: String -> shadowOf(r).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", s)); toast() }
        assertEquals("二维码格式不正确", scanned("hello"))
        // A plain vehicle number is accepted and fills the vehicle field.
        scanned("100002")
        assertEquals("请选择违章类型", commit())
        val rv = r.findViewById<RecyclerView>(reportillegala_item_rv)
        // Each wait retries until the item's holder exists. Position 5 is tapped twice and so ends
        // up unselected, as the two types in the report show.
        for (i in listOf(2, 5, 0, 5)) TestEnv.waitFor("$i") { rv.findViewHolderForAdapterPosition(i)?.itemView?.performClick() != null }
        assertEquals("请上传违章图片", commit())
        click(r, reportillegala_uppic_rl)
        // A picked image marked as compressed, with a path taken from the app's own drawables.
        val photo = LocalMedia().apply { compressPath = "src/main/res/drawable/icon_scan.png"; isCompressed = true }
        shadowOf(r).receiveResult(shadowOf(r).nextStartedActivityForResult.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(photo)))
        // The picked image becomes the upload area's background.
        assertTrue(r.findViewById<View>(reportillegala_uppic_rl).background is BitmapDrawable)
        // The description message only comes once the photo has been accepted, hence the wait; the
        // report later carries its file id f1001.
        TestEnv.waitFor("upload") { commit() == "请描述车辆具体违章情况" }
        type(r, reportillegala_remark_et, "挡路"); commit(); toast("感谢你的上报")
        assertTrue(r.isFinishing)
        // Channel 4 and the type string with its trailing "|" are what the screen sends.
        assertEquals("{vid=100002, uid=u1, channel=4, file_resource_id=f1001, remark=挡路, type=车停车库|加私锁|}", reported())
    }

    @Test
    fun inviteAndWebPages() {
        val main = start(true)
        // The share texts come from the app parameters, so those must be loaded first.
        TestEnv.waitFor("params") { App.appParam != null }
        click(main, tv_invite_friends)
        val inv = TestEnv.follow(main, InviteFriendsActivity::class.java)
        // Each share button starts an intent titled with the platform name.
        val sheets = listOf(tv_wechat, tv_qq, tv_wechat_moment).map { click(inv, it); shadowOf(inv).nextStartedActivity }
        assertEquals(listOf("Wechat", "QQ", "WechatMoments"), sheets.map { it.getStringExtra(Intent.EXTRA_TITLE) })
        val send = sheets[0].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the description followed by the share URL, with the user's phone as
        // inviter.
        assertEquals(App.appParam!!.run { "$sharetitle|$sharedesc $shareurl?inviter=13800138000" },
            send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT))
        click(inv, tv_right); assertEquals(ApiEndpoints.explainUrl, url(inv))
        click(main, tv_message)
        val web = TestEnv.follow(main, MwebViewActivity::class.java).findViewById<WebView>(web_view)
        // The shadow WebView records the last URL it was asked to load.
        assertEquals(ApiEndpoints.noticeUrl + "?uid=u1", shadowOf(web).lastLoadedUrl)
        shadowOf(main).clickMenuItem(menu_activity)
        // Signed in, the promotion link carries the uid.
        assertEquals(ApiEndpoints.promotionUrl + "?uid=u1", url(main))
        click(main, tv_join)
        assertEquals("合作加盟", TestEnv.text(TestEnv.follow(main, JoinActivity::class.java), tv_title))
    }

    @Test
    fun libraryWidgets() {
        val a = Robolectric.setupActivity(Activity::class.java)
        // The item is inflated without being attached, but it keeps layout params from the parent.
        FrameLayout(a).getItemView(R.layout.item_search).run { assertTrue(parent == null && layoutParams != null) }
        val e = ClearEditText(a, Robolectric.buildAttributeSet().build()).also { a.setContentView(it) }
        val icon = { e.compoundDrawables[2] != null }
        e.setPadding(0, 0, 10, 0); e.layout(0, 0, 300, 99)
        // Text alone does not show the clear icon; the view also needs focus.
        e.setText("abc"); assertFalse(icon())
        e.requestFocus(); assertTrue(icon())
        // 24 px icon: hits 266 < x < 290
        val tap = { x: Float -> e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 9f, 0)); e.text.toString() }
        // With a width of 300 and right padding of 10, the icon spans 266 to 290. Taps on both
        // edges miss, while 280 clears the text and the icon hides.
        assertEquals(listOf("abc", "abc", ""), listOf(266f, 290f, 280f).map(tap)); assertFalse(icon())
        // shake leaves an animation set on the view.
        e.shake(); assertNotNull(e.animation)
    }
}
