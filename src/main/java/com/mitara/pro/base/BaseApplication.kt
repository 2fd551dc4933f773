/*
 * Sets up the app's shared services once per process in onCreate: the singleton reference, the
 * utility library and its event bus, the HTTP client with its base url and two interceptors, the
 * load-state callbacks, the IM SDK with its notifier, push, analytics and location. registerBuses
 * passes each subscriber method to BusUtils by reflection through bus. After that, BusUtils.post
 * with a tag reaches the registered objects of the listed classes. isDebug decides the push SDK's
 * debug mode.
 */
package com.mitara.pro.base

import android.app.Application
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.Utils
import com.kingja.loadsir.core.LoadSir
import com.mitara.pro.BuildConfig
import com.mitara.pro.activity.agora.VideoChatViewActivity
import com.mitara.pro.activity.agora.VoiceChatViewActivity
import com.mitara.pro.activity.fragment.MainFragment
import com.mitara.pro.activity.fragment.MineFragment
import com.mitara.pro.activity.fragment.home.HomeFragment
import com.mitara.pro.activity.fragment.rank.HomeRankFragment
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.config.SPConfig
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.http.CustomHeadersInterceptor
import com.mitara.pro.http.CustomResponseInterceptor
import com.mitara.pro.uikit.NimSDKOptionConfig
import com.mitara.pro.uikit.SessionHelper
import com.mitara.pro.uikit.business.recent.RecentContactsFragment
import com.mitara.pro.uikit.business.session.fragment.MessageFragment
import com.mitara.pro.utils.LocationUtils
import com.mivalio.progect.loadsir.LoadingCallback
import com.mivalio.progect.loadsir.TimeoutCallback
import com.netease.nimlib.sdk.NIMClient
import com.umeng.commonsdk.UMConfigure
import com.zhouyou.http.EasyHttp

class BaseApplication : Application() {

    companion object {
        /**
         * Set as the first step of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
    }

    /**
     * Debug builds, and runs given a test host (the "mitara.host" setting), use the test servers.
     */
    val isDebug: Boolean
        get() = BuildConfig.DEBUG || System.getProperty("mitara.host") != null

    override fun onCreate() {
        super.onCreate()
        instance = this
        // BusUtils belongs to this same library, so the library is initialised before the buses
        // are registered.
        Utils.init(this)
        registerBuses()

        EasyHttp.init(this)
        // Configured right after init, before any request is made. The headers interceptor is
        // added before the response interceptor.
        EasyHttp.getInstance()
            .setBaseUrl(BaseUrl.getBaseUrl())
            .addInterceptor(CustomHeadersInterceptor())
            .addInterceptor(CustomResponseInterceptor())

        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(TimeoutCallback())
            .commit()

        val options = NimSDKOptionConfig.getSDKOptions(this)
        // The notifier customization goes into options before NIMClient.init reads them, so it is
        // part of the init call.
        options.messageNotifierCustomization = NimSDKOptionConfig.messageNotifierCustomization
        NIMClient.init(this, null, options)
        SessionHelper.init()

        // Debug mode is set before init, so init runs with it.
        JPushInterface.setDebugMode(isDebug)
        JPushInterface.init(this)

        UMConfigure.init(this, SPConfig.UMENG_KEY, SPConfig.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")

        LocationUtils.newInstance().initLocation()
    }

    /**
     * The @BusUtils.Bus methods, so that BusUtils.post reaches them. utilcodex's Gradle plugin would list
     * them at build time; here each has its line: bus(tag, its class, its name).
     */
    private fun registerBuses() {
        // Tags can repeat: "call_invitation" and "ref_diamonds" reach both call screens,
        // "user_role_switch" reaches three fragments, and "ref_unread" reaches both MainFragment
        // and RecentContactsFragment. Each method name must match a method declared by its class,
        // or bus throws during onCreate.
        bus("call_invitation", VoiceChatViewActivity::class.java, "onCallInvitation")
        bus("ref_diamonds", VoiceChatViewActivity::class.java, "onRefDiamonds")
        bus("call_invitation", VideoChatViewActivity::class.java, "onCallInvitation")
        bus("ref_diamonds", VideoChatViewActivity::class.java, "onRefDiamonds")
        bus("user_role_switch", HomeRankFragment::class.java, "onChangeRole")
        bus("user_role_switch", HomeFragment::class.java, "onChangeTab")
        bus("user_audit_info", MineFragment::class.java, "onAuditInfoSuc")
        bus("user_role_switch", MineFragment::class.java, "onChangeRole")
        bus("pay_suce", MyWalletActivity::class.java, "onPaySuccess")
        bus("ailplay_auth", MyWalletActivity::class.java, "onPayAuth")
        bus("ref_location_msg", MessageFragment::class.java, "onRefLocationMsg")
        bus("change_main_tab", MainFragment::class.java, "onChangeMainTab")
        bus("ref_unread", MainFragment::class.java, "onRefUnread")
        bus("login_set_pwd", MainFragment::class.java, "onLoginSetPwd")
        bus("improveInfo", MainFragment::class.java, "onImproveInfo")
        bus("ref_unread", RecentContactsFragment::class.java, "onRefUnread")
    }

    /**
     * Registers one @BusUtils.Bus method (default sticky, thread mode and priority) through BusUtils'
     * own registerBus, the method that the Gradle plugin calls.
     */
    private fun bus(tag: String, type: Class<*>, funName: String) {
        // Takes the first declared method with that name and the class name of its first
        // parameter, or an empty string when the method has no parameters. With no such method,
        // first throws NoSuchElementException. Overloads with the same name are not told apart.
        val paramType = type.declaredMethods.first { it.name == funName }.parameterTypes.firstOrNull()?.name ?: ""
        // getInstance and registerBus are looked up and made accessible afresh for each
        // registration.
        val getInstance = BusUtils::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }
        val registerBus = BusUtils::class.java.getDeclaredMethod(
            "registerBus", String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
        // Arguments in order: tag, class name, method name, parameter class name, a blank
        // parameter name, sticky false, thread mode "POSTING" and priority 0. POSTING runs the
        // method on the thread that posts.
        registerBus.invoke(getInstance.invoke(null), tag, type.name, funName, paramType, "", false, "POSTING", 0)
    }
}
