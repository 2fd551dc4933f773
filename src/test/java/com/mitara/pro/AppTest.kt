package com.mitara.pro

import android.os.Looper
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.utils.LoginUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.StubServers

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
