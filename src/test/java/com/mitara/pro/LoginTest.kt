/*
 * Exercises the password, SMS-code and register/reset screens under Robolectric against ApiServer.
 * It checks the error text each wrong input produces and what is stored after a success. The
 * screen field holds the activity under test, and type, text and tap all act on it, so each test
 * assigns it before using them. Sent codes are read back from ApiServer.smsCode once the send
 * button shows its countdown. After a password login the test follows on to the socket connection
 * and the IM login, moving the main looper's clock between them.
 */
package com.mitara.pro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.login.LoginCodeActivity
import com.mitara.pro.activity.login.RegisterActivity
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.utils.LocationUtils
import com.mitara.pro.utils.TimerUtils
import com.amap.api.location.AMapLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import stubserver.ApiServer
import java.time.Duration

/** B1–B4 and B9: the login screens, their harmless mistakes, the server's refusals and the wiring after a login (the push alias: PushTest). */
class LoginTest : AppTest() {

    /**
     * lateinit: reading it before a test assigns it throws.
     */
    private lateinit var screen: Activity

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
    /**
     * Returns null for a view that is not visible. A wait on != null therefore waits for the error
     * to be shown, not just filled in.
     */
    private fun text(id: Int) = screen.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    private fun tap(id: Int) = tapAgain(screen.findViewById(id))
    private fun string(id: Int) = screen.getString(id)

    /** A number of this area's own, new to the server. */
    private fun newPhone() = "1379" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')

    /**
     * Waits both for the server to hold a code and for the button to show the start of its
     * countdown. The button must also be disabled by then.
     */
    private fun sendCode(phone: String): String {
        type(R.id.et_phone_number, phone)
        tap(R.id.tv_get_code)
        waitFor { ApiServer.smsCode(phone) != null && text(R.id.tv_get_code) == "60S" }
        assertTrue(!screen.findViewById<View>(R.id.tv_get_code).isEnabled)
        return ApiServer.smsCode(phone)
    }

    @Test
    fun passwordLoginThenIMAndSocket() {
        LoginActivity.startActivity(1)
        screen = startNext()!!
        // An empty phone, a short phone and then a short password are each refused locally with
        // their own error. Only the fourth try reaches the server, whose refusal shows under the
        // phone field.
        type(R.id.et_phone_number, "")
        tap(R.id.sb_login)
        assertEquals(string(R.string.input_phone_number), text(R.id.tv_phone_error))
        type(R.id.et_phone_number, "1390000")
        tap(R.id.sb_login)
        assertEquals(string(R.string.input_correct_phone_number), text(R.id.tv_phone_error))
        type(R.id.et_phone_number, "13900000002")
        type(R.id.et_pwd, "abc123")
        tap(R.id.sb_login)
        assertEquals(string(R.string.input_pwd_filter), text(R.id.tv_pwd_error))
        type(R.id.et_pwd, "abc12399")
        tap(R.id.sb_login)
        waitFor { text(R.id.tv_phone_error) != null }
        assertEquals("账号或密码错误", text(R.id.tv_phone_error))

        type(R.id.et_pwd, "abc12345")
        tap(R.id.sb_login)
        // The screen finishing marks a successful login. The stored user id and the saved account
        // text come from the seeded account.
        waitFor { screen.isFinishing }
        assertEquals(20002L, PreferenceHelper.userId())
        assertEquals("13900000002", SPUtils.getInstance("tab_account").getString("account"))
        waitFor { NettyClient.getInstance().isConnected }
        // Advances the main looper's clock by three seconds once the socket is connected. Only
        // then is the IM login awaited and its account checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { PreferenceHelper.isLoginIm() }
        assertEquals("20002", PreferenceHelper.imAccount())
    }

    @Test
    fun smsCodeLoginMakesTheAccountWithItsLocationAndRefusesAWrongCode() {
        // the served AMap client gets no fix here (the request then carries lat/lng "0.0" and no
        // province or city): its listener is handed one
        val location = LocationUtils.newInstance()
        // Hands the location listener one fix by hand, with errorCode 0, before the login.
        location.mLocationListener.onLocationChanged(AMapLocation("gps").apply {
            latitude = 29.87; longitude = 121.54; province = "浙江省"; city = "宁波市"; errorCode = 0
        })
        try {
            smsCodeLogin()
        } finally {
            // Resets the shared LocationUtils instance in finally, so a failing login leaves no
            // fix behind for later tests.
            location.apply { lat = 0.0; lng = 0.0; province = ""; city = ""; LOCATION_OK = -1 }
        }
        // The new account's profile on the server must carry the province and city that were fed
        // in.
        val profile = profileOf(PreferenceHelper.userId())
        assertEquals("浙江省 宁波市", "${profile.province} ${profile.city}")
    }

    private fun smsCodeLogin() {
        LoginActivity.startActivity(1)
        val login = startNext()!!
        tapAgain(login.findViewById(R.id.tv_code_login))
        screen = startNext() as LoginCodeActivity
        // A four-digit number keeps the code button disabled, and the login is refused locally.
        type(R.id.et_phone_number, "1379")
        assertTrue(!screen.findViewById<View>(R.id.tv_get_code).isEnabled)
        tap(R.id.sb_login)
        assertEquals(string(R.string.input_correct_phone_number), text(R.id.tv_phone_error))

        val phone = newPhone()
        val code = sendCode(phone)
        // Five digits fail the local length check. The next six-digit code is picked to differ
        // from the one sent: 111111 only when the sent code is 000000, else 000000.
        type(R.id.et_code, "12345")
        tap(R.id.sb_login)
        assertEquals(string(R.string.input_correct_code), text(R.id.tv_code_error))
        type(R.id.et_code, if (code == "000000") "111111" else "000000")
        tap(R.id.sb_login)
        waitFor { text(R.id.tv_code_error) != null }
        assertEquals("验证码错误或已过期", text(R.id.tv_code_error))

        type(R.id.et_code, code)
        // the wrong code did not use up the one sent
        tap(R.id.sb_login)
        waitFor { screen.isFinishing }
        // Both the code screen and the password screen under it finish.
        assertTrue(login.isFinishing)
        assertTrue(PreferenceHelper.userId() > 20003)
        assertEquals(true, SPUtils.getInstance("sp_login_uppwd").getBoolean("sp_login_uppwd"))
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun aKeyboardBelowTheRegisterButtonLeavesTheScreenInPlace() {
        RegisterActivity.startActivity(1)
        screen = startNext()!!
        val root = screen.findViewById<View>(R.id.layout_root)
        val button = screen.findViewById<View>(R.id.sb_register)
        // Reads the button's top edge in window coordinates. The h800dp qualifier gives a screen
        // tall enough to cut the display height below the button.
        val top = IntArray(2).also { button.getLocationInWindow(it) }[1]
        // the keyboard opens for the password, its top edge 100 px below the button
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(top + button.height + 100)
        // Focusing the password field and dispatching a global layout runs the root's layout
        // listeners at once. With the button still above the keyboard, root must not scroll.
        screen.findViewById<View>(R.id.et_pwd).requestFocus()
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, root.scrollY)
    }

    @Test
    fun aResetCodeButtonStaysReset() {
        screen = open(LoginCodeActivity::class.java)
        sendCode(newPhone())
        // resetView is called while the countdown runs. After 1.5 s of real time and an idle of
        // the looper, any tick due by then has run, yet the button must still show its initial
        // label and be enabled.
        TimerUtils.resetView(screen.findViewById(R.id.tv_get_code))
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(string(R.string.get_code), text(R.id.tv_get_code))
        assertTrue(screen.findViewById<View>(R.id.tv_get_code).isEnabled)
    }

    @Test
    fun registerThenResetThePassword() {
        val phone = newPhone()
        RegisterActivity.startActivity(1)
        screen = startNext()!!
        val code = sendCode(phone)
        type(R.id.et_code, code)
        // A too-short password fails the local password filter before any request is sent.
        type(R.id.et_pwd, "short")
        tap(R.id.sb_register)
        assertEquals(string(R.string.input_pwd_filter), text(R.id.tv_pwd_error))
        type(R.id.et_pwd, "first1234")
        tap(R.id.sb_register)
        waitFor { screen.isFinishing }
        val id = PreferenceHelper.userId()
        assertTrue(id > 20003)

        // the same number again: the server's refusal shows under the phone field
        RegisterActivity.startActivity(1)
        screen = startNext()!!
        type(R.id.et_phone_number, phone)
        type(R.id.et_code, "000000")
        type(R.id.et_pwd, "other1234")
        tap(R.id.sb_register)
        waitFor { text(R.id.tv_phone_error) != null }
        assertEquals("该手机号已注册", text(R.id.tv_phone_error))

        // The default SPUtils store is cleared before mode 2 opens the screen as the password
        // change, which its button title then shows.
        SPUtils.getInstance().clear()
        RegisterActivity.startActivity(2)
        screen = startNext()!!
        assertEquals("更改密码", text(R.id.sb_register))
        type(R.id.et_code, sendCode(phone))
        type(R.id.et_pwd, "second1234")
        tap(R.id.sb_register)
        waitFor { screen.isFinishing }
        // The reset keeps the same account id, and login() with the new password returns that id.
        assertEquals(id, PreferenceHelper.userId())
        assertEquals(id, login(phone, "second1234").userId)
    }
}
