package com.mitara.pro

import android.os.Looper
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.SPUtils
import com.mitara.pro.bean.ProfileBean
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.presenter.ProfilePresenter
import com.mitara.pro.utils.LoginUtils
import com.mivalio.common.utils.FastClickUtil
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.ApiServer
import stubserver.StubServers
import java.time.Duration

/** Robolectric's runner, with the stub servers (stubs/stubserver) loaded once for the whole JVM. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver").build()
}

/** Base of the app's tests: the stub servers run on 127.0.0.1 (surefire sets mitara.host / mitara.oss). */
@RunWith(AppTestRunner::class)
abstract class AppTest {

    @Before
    fun startServers() {
        StubServers.start()
    }

    /**
     * Each test starts as a new process on a fresh install (Robolectric keeps library statics between tests):
     * logged out, no activity started and no click yet, and each bus method and HTTP interceptor registered once
     * although every test's application registers them again.
     */
    @Before
    fun newProcess() {
        fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        SPUtils.getInstance().clear()
        SPUtils.getInstance("sp_login_uppwd").clear()
        val lifecycle = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl")
        field(lifecycle, "mForegroundCount").setInt(field(lifecycle, "INSTANCE").get(null), 0)
        field(FastClickUtil::class.java, "lastClickTime").setLong(null, -500)
        val bus = BusUtils::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        val info = Class.forName("com.blankj.utilcode.util.BusUtils\$BusInfo")
        @Suppress("UNCHECKED_CAST")
        (field(BusUtils::class.java, "mTag_BusInfoListMap").get(bus) as Map<String, MutableList<Any>>).values.forEach { list ->
            val seen = HashSet<List<Any?>>()
            list.removeIf { !seen.add(listOf(field(info, "className").get(it), field(info, "funName").get(it))) }
        }
        val http = EasyHttp.getInstance()
        (field(EasyHttp::class.java, "builder").get(http) as OkHttpClient.Builder).interceptors().apply {
            val newest = reversed().distinctBy { it.javaClass }.reversed()
            clear()
            addAll(newest)
        }
        field(EasyHttp::class.java, "client").set(http, null)
    }

    /** The screens that a test leaves open are destroyed, so that they stop hearing the bus in later tests. */
    @After
    fun closeScreens() {
        val system = InstrumentationRegistry.getInstrumentation()
        ActivityUtils.getActivityList().forEach { screen ->
            runCatching { system.callActivityOnPause(screen) }
            runCatching { system.callActivityOnStop(screen) }
            runCatching { system.callActivityOnDestroy(screen) }
        }
    }

    /** Runs the main looper, letting HTTP, socket and IM work finish on their threads, until [done] holds. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Lets the requests in flight (a screen may query the same thing more than once as it opens) come back. */
    fun awaitRequests() {
        var quiet = 0
        waitFor { if (EasyHttp.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0) quiet++ else quiet = 0; quiet > 5 }
    }

    /**
     * Makes a new account through the app's own requests and store: registered with [pwd], or, when it is null,
     * by an SMS-code login (an account without a password).
     */
    fun register(phone: String, pwd: String? = "abc12345"): LoginBean {
        var sent = false
        LoginPresenter().send(phone, object : SimpleCallBack<Any>() {
            override fun onSuccess(t: Any?) { sent = true }
            override fun onError(e: ApiException?) = throw AssertionError("sms: ${e?.message}")
        })
        waitFor { sent }
        var result: LoginBean? = null
        LoginPresenter().login(LoginUtils.loginModel(phone, if (pwd == null) 2 else 0, pwd, ApiServer.smsCode(phone)),
            object : ProgressDialogCallBack<LoginBean>(null, false, false) {
                override fun onSuccess(t: LoginBean) { result = t }
                override fun onError(e: ApiException) = throw AssertionError("register: ${e.message}")
            })
        waitFor { result != null }
        LoginUtils.saveUserInfo(result)
        return result!!
    }

    /** A user's profile as anyone sees it (no session needed). */
    fun profileOf(id: Long): ProfileBean {
        var profile: ProfileBean? = null
        ProfilePresenter().query_user_profile(id, object : ProgressDialogCallBack<ProfileBean>(null, false, false) {
            override fun onSuccess(t: ProfileBean) { profile = t }
            override fun onError(e: ApiException) = throw AssertionError(e.message)
        })
        waitFor { profile != null }
        return profile!!
    }

    /** The text of the last toast shown (the app's toasts carry it in their own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.let { v ->
        (v as? TextView ?: v.findViewById(android.R.id.message))?.text?.toString() }

    /** The IM login that follows the app's login (as LoginActivity starts it: the SDK's login comes 3 s later). */
    fun imLogin(me: LoginBean) {
        IMLoingHelper.getInstance().onImLogin(me.yunxinId, me.session, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { PreferenceHelper.isLoginIm() }
    }

    /** Logs in by password through the app's own request and store (LoginPresenter, LoginUtils). */
    fun login(phone: String, password: String = "abc12345"): LoginBean {
        var result: LoginBean? = null
        var error: ApiException? = null
        LoginPresenter().login(LoginUtils.loginModel(phone, 1, password, null),
            object : ProgressDialogCallBack<LoginBean>(null, false, false) {
                override fun onSuccess(t: LoginBean) { result = t }
                override fun onError(e: ApiException) { error = e }
            })
        waitFor { result != null || error != null }
        LoginUtils.saveUserInfo(result ?: throw AssertionError("login failed: ${error?.code} ${error?.message}"))
        return result!!
    }
}
