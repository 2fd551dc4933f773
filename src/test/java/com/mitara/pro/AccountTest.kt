/*
 * Drives the app's account flows end to end against the servers AppTest starts. Each test makes a
 * fresh account under a clock-derived phone number through the app's own presenters, then causes a
 * session end or a post-login prompt. It then checks the screen, toast and stored state that
 * follow. A session ended elsewhere is produced by a second password login for the same phone,
 * while the IM kick-out is injected through NimStandIn. Checks poll through waitFor, because HTTP,
 * socket and IM work finish on other threads.
 */
package com.mitara.pro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.luck.picture.lib.entity.LocalMedia
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.login.PerfectInformationActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.bean.UserAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.config.LoginConfig
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.upload.OssService
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.utils.PushUtils
import com.netease.nimlib.NimStandIn
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration

/** A4, A5, B5, B6: the session's end, the IM kick-out and the prompts after a login (B7, B8: SettingTest). */
class AccountTest : AppTest() {

    /**
     * Set by newAccount and reused by loginElsewhere, so each test's second login hits the account
     * that test just made.
     */
    private lateinit var phone: String

    /**
     * A new account of this area's own, stored as the login screens store it: registered with [pwd], or
     * without one made by an SMS-code login.
     */
    private fun newAccount(pwd: String? = null): LoginBean {
        // The suffix is nanoTime modulo 10,000,000, padded to seven digits: a remainder of 42
        // gives 13780000042, an eleven-digit number that changes from call to call.
        phone = "1378" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')
        return register(phone, pwd)
    }

    private fun assertLoggedOutToLogin(formAction: Int) {
        // Waits first for an activity start, then for the IM SDK to report UNLOGIN, so logout has
        // finished on both sides before the stored flags are read.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        waitFor { NIMClient.getStatus() == StatusCode.UNLOGIN }
        // App login, IM login and the socket connection must all be off.
        assertFalse(PreferenceHelper.isLogin() || PreferenceHelper.isLoginIm() || NettyClient.getInstance().isConnected)
        assertTrue(startNext() is LoginActivity)
        // The expected value depends on the cause: these tests pass 1 after an expired session and
        // 0 after the IM kick-out.
        assertEquals(formAction, LoginConfig.LOGIN_FROM_ACTION)
    }

    @Test
    fun anExpiredSessionLogsOutAndOpensLogin() {
        val me = newAccount("mine12345")
        imLogin(me)
        PushUtils.instance.jPushSetAlias()
        // Advances the looper's virtual clock, so work posted for later runs without the test
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(me.yunxinId, JPushInterface.boundAlias())
        val main = open(MainActivity::class.java)
        loginElsewhere()
        // The tab click is what meets the ended session; the logout that assertLoggedOutToLogin
        // expects follows from it.
        main.findViewById<View>(R.id.tv_tab_mine).performClick()
        assertLoggedOutToLogin(1)
        // Logout also removes the push alias that was bound above.
        assertNull(JPushInterface.boundAlias())
    }

    /** A login elsewhere ends this session on the server. */
    private fun loginElsewhere() {
        var other: LoginBean? = null
        // Type 1 with a password and no SMS code is the same password login that AppTest.login
        // sends.
        LoginPresenter().login(LoginUtils.loginModel(phone, 1, "mine12345", null),
            object : ProgressDialogCallBack<LoginBean>(null, false, false) {
                override fun onSuccess(t: LoginBean) { other = t }
            })
        waitFor { other != null }
    }

    @Test
    fun requestsAndUploadsOfAnEndedSessionFail() {
        newAccount("mine12345")
        loginElsewhere()
        var error: ApiException? = null
        UserInfoPresenter().query_user_center(object : SimpleCallBack<UserInfoBean>() {
            override fun onSuccess(t: UserInfoBean?) {}
            override fun onError(e: ApiException?) { error = e }
        })
        waitFor { error != null }
        // The server answers the old session with 401, which arrives as the ApiException code.
        assertEquals(401, error!!.code)
        // an upload's token is refused too
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1)) }.path
        var failures = 0
        OssService.getInstance().sycPutSingleFile(BucketEnum.AVATAR.key, photo, object : OssService.IOssCallBack {
            override fun progress(progress: Int) {}
            override fun success(objectKey: String) {}
            override fun failure() { failures++ }
        })
        OssService.getInstance().sycPutMultipleFile(BucketEnum.AVATAR.key, listOf(photo), object : OssService.IOssMultipleCallBack {
            override fun progress(progress: Int) {}
            override fun success(objectKey: List<String>) {}
            override fun failure() { failures++ }
        })
        // Both the single and the multiple upload must report failure; any other outcome leaves
        // the count short and the wait times out.
        waitFor { failures == 2 }
    }

    @Test
    fun theIMKickOutLogsOut() {
        imLogin(newAccount())
        // Feeds KICK_BY_OTHER_CLIENT to the app as its IM status, with no second client involved.
        NimStandIn.kick(StatusCode.KICK_BY_OTHER_CLIENT)
        // Waiting on the stored login flag lets the logout run before the toast and the next
        // screen are checked.
        waitFor { !PreferenceHelper.isLogin() }
        assertEquals("账号在其他端登录", lastToast())
        assertLoggedOutToLogin(0)
    }

    /** The main screen as a login screen leaves it: the user stored, then LoginUtils' after-login step. */
    private fun mainAfterLogin(me: LoginBean): MainActivity {
        val main = open(MainActivity::class.java)
        // pwdStatus of the new account decides which prompt filterPwd raises; idle runs whatever
        // it posts to the main looper.
        LoginUtils.filterPwd(me.pwdStatus)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun auditOf(): UserAuditBean {
        var audit: UserAuditBean? = null
        UserInfoPresenter().query_audit_status(object : SimpleCallBack<UserAuditBean>() {
            override fun onSuccess(t: UserAuditBean?) { audit = t }
            override fun onError(e: ApiException?) {}
        })
        waitFor { audit != null }
        return audit!!
    }

    @Test
    fun anAccountWithoutPasswordIsAskedToSetOne() {
        val me = newAccount()
        mainAfterLogin(me)
        // An account made by SMS code has no password, so the latest dialog is the set-password
        // prompt.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // 'short' has five characters and is refused with a toast, leaving the dialog open;
        // 'set123456' has nine and is accepted.
        dialog.findViewById<EditText>(R.id.et_pwd).setText("short")
        tapAgain(dialog.findViewById(R.id.bt_confirm))
        assertEquals("请输入8-16位密码", lastToast())
        dialog.findViewById<EditText>(R.id.et_pwd).setText("set123456")
        tapAgain(dialog.findViewById(R.id.bt_confirm))
        waitFor { !dialog.isShowing }
        assertEquals("密码设置成功", lastToast())
        // After a successful set, the sp_login_uppwd flag reads false, and a password login with
        // the new password reaches the same userId.
        assertFalse(SPUtils.getInstance("sp_login_uppwd").getBoolean("sp_login_uppwd"))
        assertEquals(me.userId, login(phone, "set123456").userId)
    }

    @Test
    fun aNewAccountCompletesItsProfile() {
        mainAfterLogin(newAccount())
        // The profile form is started by an intent after login, so the test waits for that start
        // before taking the screen.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val screen = startNext() as PerfectInformationActivity
        val nickname = screen.findViewById<EditText>(R.id.et_nickname)
        // A one-character nickname fails the filter and shows the error text inline; the
        // four-character one passes, and the next refusal concerns the missing avatar.
        nickname.setText("小")
        screen.findViewById<View>(R.id.sb_confirm).performClick()
        assertEquals(screen.getString(R.string.input_nickname_filter), screen.findViewById<TextView>(R.id.tv_nickname_error).text)
        nickname.setText("小明同学")
        tapAgain(screen.findViewById(R.id.sb_confirm))
        assertEquals("请选择要上传的头像", lastToast())

        screen.findViewById<View>(R.id.iv_avatar).performClick()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val picture = File(screen.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Answers the picker's start with a result holding one LocalMedia under
        // extra_result_media, pointing at a four-byte file.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            "extra_result_media", arrayListOf(LocalMedia().apply { path = picture.path })))
        tapAgain(screen.findViewById(R.id.sb_confirm))
        // The form finishes itself once nickname and avatar have been submitted.
        waitFor { screen.isFinishing }
        assertEquals("你提交的头像、昵称已经提交审核，请耐心等待", lastToast())
        val audit = auditOf()
        // Right after submission, both the nickname and the avatar audit fields read 1.
        assertEquals(listOf(1, 1), listOf(audit.auditNickname, audit.auditAvatar))
        var info: UserInfoBean? = null
        UserInfoPresenter().query_user_center(object : SimpleCallBack<UserInfoBean>() {
            override fun onSuccess(t: UserInfoBean?) { info = t }
            override fun onError(e: ApiException?) {}
        })
        waitFor { info != null }
        assertEquals("小明同学", info!!.nickname)
        // The avatar URL serves back exactly the four bytes that were written, so the picked file
        // was uploaded unchanged.
        assertEquals(listOf<Byte>(1, 2, 3, 4), URL(info!!.avatar).readBytes().toList())
    }
}
