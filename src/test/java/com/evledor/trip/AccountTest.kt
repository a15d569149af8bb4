/*
 * Drives the account flow end to end under Robolectric. Each test resets the environment, grants
 * permissions and sets a fix, then starts SplashActivity and builds MainActivity from the intent
 * the splash launches. Small helpers type, click, read toasts and count shown LoadingDialogs.
 * started drains the queue of launched activities into short class names, so calling it also
 * clears what a later check would see. back and signIn rely on the map refilling its status line
 * on resume, and opens maps each panel entry to the screen it launches, so whole rows of entries
 * can be compared before and after sign-in and certification.
 */
package com.evledor.trip

import android.app.*
import android.view.View
import android.widget.*
import com.evledor.trip.activity.*
import com.evledor.trip.model.UserInfo
import com.evledor.trip.utils.AppStringUtils.isValidIdCard
import com.evledor.trip.utils.SpUtils
import com.sylelin.library.commonwidget.LoadingDialog
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.MILLISECONDS

private typealias Main = ActivityController<MainActivity>

/** Sign-in, the drawer panel, real-name check, user info, sign-out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() {
        TestEnv.reset(); TestEnv.allow(); TestEnv.locate()
    }

    private fun start(): Main {
        // The splash is followed by hand: the wait only peeks, so the intent stays queued, and
        // nextStartedActivity then takes it to build MainActivity with the same extras.
        val s = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestEnv.waitFor("the map") { shadowOf(s).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(s).nextStartedActivity).setup()
    }

    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun loads() = ShadowDialog.getShownDialogs().count { it is LoadingDialog }
    // generateSequence stops at the first null, so this empties the started-activity queue; a
    // class named LoginActivity comes out as "Login".
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }
        .map { it.component!!.className.split('.').last().removeSuffix("Activity") }.toList()

    /** Back on the map: resume refills the panel. */
    private fun back(c: Main, status: String) {
        // Blanking the status first keeps waitFor from passing on the text left over from before
        // the resume.
        c.get().findViewById<TextView>(R.id.tv_status).text = "?"; c.pause().resume()
        TestEnv.waitFor(status) { TestEnv.text(c.get(), R.id.tv_status) == status }
    }

    /** What each entry opens (600 ms apart for the scan throttle). */
    private fun opens(a: Activity, vararg ids: Int) = ids.map {
        // The queue is drained before each click, so the result holds only what this entry
        // launched; an entry that opens nothing gives an empty string.
        started(a); ShadowLooper.idleMainLooper(600, MILLISECONDS); click(a, it); started(a).joinToString()
    }

    private fun signIn(c: Main, login: Activity, phone: String, status: String) {
        // The code typed is the phone's last four digits, for example "5678" for 13912345678.
        type(login, R.id.et_phone, phone); type(login, R.id.et_code, phone.takeLast(4)); click(login, R.id.btn_login)
        TestEnv.waitFor("sign-in") { login.isFinishing }
        back(c, status)
    }

    /** 17 digits + their ISO 7064 MOD 11-2 check character (weights 2^(17-i) mod 11). */
    private fun idCard(body: String): String {
        // Worked for 11010519900101123: the weights run 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2 and
        // the weighted sum is 142. 142 % 11 = 10 and (12 - 10) % 11 = 2, which gives
        // 110105199001011232. The inner % 11 binds before the subtraction, so the result stays
        // within 0..10, and 10 becomes X.
        val c = (12 - body.indices.sumOf { (body[it] - '0') * ((1 shl (17 - it)) % 11) } % 11) % 11
        return body + if (c == 10) "X" else "$c"
    }

    @Test
    fun idCardNeedsItsCheckCharacterAndARealBirthDate() {
        assertTrue(isValidIdCard(idCard("11010519900101123")))
        // Tries the last two body digits from 10 to 99 and keeps the first ID whose check
        // character is X, so both upper- and lower-case X are covered.
        val x = (10..99).map { idCard("110105199001011$it") }.first { it.endsWith("X") }
        assertTrue(isValidIdCard(x) && isValidIdCard(x.lowercase()))
        // The check character is correct here, so only the impossible date can make this fail.
        assertFalse(isValidIdCard(idCard("11010519900230123"))) // 30 February
    }

    @Test
    fun signInSavesTheUserAndARestartRestoresIt() {
        val main = start()
        val login = TestEnv.follow(main.get(), LoginActivity::class.java)
        // A validation failure must not open the loading dialog, so the count before and after is
        // compared.
        val shown = loads()
        click(login, R.id.btn_login); assertEquals("请输入手机号", toast())
        type(login, R.id.et_phone, "13912345678"); click(login, R.id.btn_login); assertEquals("请输入验证码", toast())
        assertEquals(shown, loads())
        click(login, R.id.tv_get_code); TestEnv.waitFor("the code") { toast() == "验证码已发送" }
        signIn(main, login, "13912345678", "请实名认证")
        assertEquals("139****5678", TestEnv.text(main.get(), R.id.tv_phone))
        val user = App.userInfo
        // Only the in-memory user and the prompt flag are cleared, and stored data is left intact,
        // so the next start must restore the user from storage.
        App.userInfo = null; LoginUtils.authPrompted = false // a new process
        val again = start(); val m = again.get()
        assertEquals(user, App.userInfo)
        // Two resumes in a row check that the status holds and that the prompt is not repeated.
        back(again, "请实名认证"); back(again, "请实名认证")
        // Real-name opens once for the restored uncertified user (1012), not on each resume.
        assertEquals(listOf("RealNameAuth"), started(m))
        assertEquals(1012, shadowOf(m).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun panelAndEntriesFollowSignInThenRealNameThenDeposit() {
        val main = start(); val m = main.get(); val login = TestEnv.follow(m, LoginActivity::class.java)
        val all = intArrayOf(R.id.rl_wallet, R.id.rl_trip, R.id.ll_tipsOrStatus, R.id.img_scan_code, R.id.tv_message,
            R.id.tv_join, R.id.tv_invite_friends, R.id.ll_userInfo, R.id.tv_setting)
        // Signed out, the eight entries before settings all lead to Login; settings opens either
        // way.
        assertEquals(List(8) { "Login" } + "Setting", opens(m, *all))
        signIn(main, login, "13700001234", "请实名认证")
        // Signed in but uncertified, the wallet, trip, status and scan entries go to RealNameAuth,
        // and the rest open their own pages.
        assertEquals(List(4) { "RealNameAuth" } + "MwebView, Join, InviteFriends, UserInfo, Setting".split(", "), opens(m, *all))
        // A bad check character (2 is right) sends nothing; a valid ID is certified.
        click(m, R.id.ll_tipsOrStatus)
        val auth = TestEnv.follow(m, RealNameAuthActivity::class.java)
        val shown = loads()
        type(auth, R.id.edit_name, "测试"); type(auth, R.id.edit_id_cardNum, "110105199001011230"); click(auth, R.id.btn_submit)
        // An unchanged dialog count shows the bad ID was rejected before any request was made.
        assertEquals(shown, loads())
        type(auth, R.id.edit_id_cardNum, idCard("11010519900101123")); click(auth, R.id.btn_submit)
        TestEnv.waitFor("certified") { auth.isFinishing }
        assertEquals("实名认证成功", toast())
        // Certification hands straight on to the deposit page.
        assertEquals(listOf("DepositRecharge"), started(auth))
        back(main, "请缴纳押金后再使用")
        // Certified but with no deposit, only the wallet opens its own page; trip, status and scan
        // go to deposit.
        assertEquals(listOf("MyWallet") + List(3) { "DepositRecharge" }, opens(m, *all.copyOf(4)))
    }

    @Test
    fun userInfoShowsTheSeededUserAndSettingsSignsOut() {
        // A certified user with a deposit is saved before the start, so the panel has nothing to
        // ask for and the status line is empty.
        App.saveUser(UserInfo("u1", "13800138000", deposit = 1, certify = true))
        val main = start(); val m = main.get()
        back(main, "")
        click(m, R.id.ll_userInfo)
        val info = TestEnv.follow(m, UserInfoActivity::class.java)
        assertEquals(listOf("138****8000", "已认证", "已缴纳"), listOf(R.id.tv_phone, R.id.tv_certify, R.id.tv_deposit).map { TestEnv.text(info, it) })
        click(m, R.id.tv_setting); click(TestEnv.follow(m, SettingActivity::class.java), R.id.btn_logout)
        back(main, "请登录后再使用")
        assertEquals("未登录", TestEnv.text(m, R.id.tv_phone))
        // Signing out removes the stored user, not just the panel text.
        assertNull(SpUtils.get(m, "UserInfo"))
    }
}
