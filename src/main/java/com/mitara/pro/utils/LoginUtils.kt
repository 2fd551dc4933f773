/*
 * Prepares the login request, runs the steps that follow a login, saves returned user fields into
 * the default SPUtils store and tears the session down on logout. The saveUserInfo overloads store
 * id, session and profile keys. filterPwd flags a missing password, posts bus events, starts the
 * Netty connection and schedules the JPush alias. loginOut undoes that state: it clears caches,
 * logs out of IM, deletes the alias, disconnects Netty and wipes the default store before opening
 * LoginActivity. The lazily created presenter is shared by the three server calls here.
 */
package com.mitara.pro.utils

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.faceunity.nama.utils.ThreadHelper
import com.mivalio.common.constants.SpConfig
import com.mitara.pro.R
import com.mitara.pro.SYCGlideModule
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.login.PerfectInformationActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.base.BaseApplication
import com.mitara.pro.bean.UserAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.model.LoginModel
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.uikit.preference.NIMCache
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

object LoginUtils {

    /**
     * Created on first use and shared by onImproveInfo, query_user_center and set_up_status.
     */
    private val userInfoPresenter by lazy { UserInfoPresenter() }

    fun loginModel(
        account: String,
        loginType: Int,
        pwd: String?,
        smsCode: String?
    ): LoginModel {
        // Optional pwd and smsCode are assigned only when non-null, so a null argument leaves that
        // field at its LoginModel default.
        return LoginModel().apply {
            this.account = account
            this.loginType = loginType
            pwd?.let {
                this@apply.pwd = it
            }
            smsCode?.let {
                this@apply.smsCode = smsCode
            }
            mobile = SPConfig.CHANNEL
            platform = "1"
            appVersion = AppUtils.getAppVersionName()
            // Despite its name, country receives a device string made of manufacturer, model and
            // SDK version name joined by underscores.
            country =
                "${DeviceUtils.getManufacturer()}_${DeviceUtils.getModel()}_${DeviceUtils.getSDKVersionName()}"
            province = LocationUtils.newInstance().province
            city = LocationUtils.newInstance().city
            lng = LocationUtils.newInstance().lng.toString()
            lat = LocationUtils.newInstance().lat.toString()
        }
    }

    //过滤密码
    fun filterPwd(pwd_status: Int?) {
        // A null status is treated like 2. The flag goes into the separate "sp_login_uppwd"
        // preference file, so the default-store clear in loginOut leaves it in place.
        if (pwd_status == null || pwd_status == 2) { //未设置密码 提醒设置密码
            SPUtils.getInstance("sp_login_uppwd").apply {
                put("sp_login_uppwd", true)
            }
        }
        // These bus events, the Netty connect and the alias scheduling run for every status, not
        // just when the flag was set.
        BusUtils.post("user_role_switch")
        BusUtils.post("login_set_pwd")
        BusUtils.post("improveInfo")
        joinAppLoginStartConnect()
        PushUtils.instance.jPushSetAlias()
    }

    /**
     * 进入应用时连接 Netty
     */
    fun joinAppLoginStartConnect() {
        // Does nothing when logged out. Otherwise the connected check and the connect call are
        // handed to ThreadHelper.execute, and connect is skipped if a connection already exists.
        if (PreferenceHelper.isLogin()) {
            ThreadHelper.getInstance().execute(Runnable {
                if (!NettyClient.getInstance().isConnected) {
                    NettyClient.getInstance().connect()
                }
            })
        }
    }

    fun onImproveInfo() {
        userInfoPresenter.query_audit_status(object : SimpleCallBack<UserAuditBean>() {
            override fun onSuccess(result: UserAuditBean?) {
                // Continues only when at least one audit field is exactly 0. A null result makes
                // both comparisons null != 0, so it returns. Example: auditNickname 0 and
                // auditAvatar 1 opens PerfectInformationActivity with both values in the bundle.
                if (result?.auditNickname != 0 && result?.auditAvatar != 0)
                    return
                val bundle = Bundle()
                result?.auditNickname?.let {
                    bundle.putInt("auditNickname", it)
                }
                result?.auditAvatar?.let {
                    bundle.putInt("auditAvatar", it)
                }
                ActivityUtils.startActivity(bundle, PerfectInformationActivity::class.java)
            }

            // Audit query failures are ignored, so no screen opens.
            override fun onError(e: ApiException?) {
            }
        })
    }

    /**
     * 获取当前用户信息
     */
    fun query_user_center() {
        // Skipped when logged out. A successful reply is stored through
        // saveUserInfo(UserInfoBean), and failures are dropped.
        if (PreferenceHelper.isLogin()) {
            userInfoPresenter.query_user_center(object : SimpleCallBack<UserInfoBean>() {
                override fun onSuccess(result: UserInfoBean?) {
                    saveUserInfo(result)
                }

                override fun onError(e: ApiException?) {
                }
            })
        }
    }

    fun setAgreement(textView: TextView) {
        // Builds the consent sentence with the two bracketed agreement titles as colored clickable
        // spans, each opening its page in WebViewActivity.
        SpanUtils.with(textView).append("登录即表示您同意")
            .append("《用户协议》").setForegroundColor(ColorUtils.getColor(R.color.agreement_txt_color))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.startActivity("用户协议", BaseUrl.h5_yhxy)
                }

                // Re-applies the agreement color after the base link styling and removes the
                // default link underline.
                override fun updateDrawState(tp: TextPaint) {
                    super.updateDrawState(tp)
                    tp.color = ColorUtils.getColor(R.color.agreement_txt_color)
                    tp.isUnderlineText = false
                }
            }).append("及")
            .append("《隐私协议》").setForegroundColor(ColorUtils.getColor(R.color.agreement_txt_color))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.startActivity("隐私协议", BaseUrl.h5_agreement)
                }

                override fun updateDrawState(tp: TextPaint) {
                    super.updateDrawState(tp)
                    tp.color = ColorUtils.getColor(R.color.agreement_txt_color)
                    tp.isUnderlineText = false
                }
            }).create()
        // A transparent highlight hides the background flash when a span is tapped.
        textView.highlightColor = ColorUtils.getColor(android.R.color.transparent)
    }

    /**
     * 提交状态 4，无论成功与否都退出登录
     */
    fun set_up_status() {
        userInfoPresenter.set_up_status(4, object : SimpleCallBack<Any>() {
            override fun onSuccess(result: Any?) {
                loginOut()
            }

            override fun onError(e: ApiException?) {
                loginOut()
            }
        })
    }

    /**
     * Cancels notifications and pending UI tasks, clears the image, HTTP and NIM caches and logs
     * out of IM. Then it deletes the alias, disconnects Netty and empties the default SPUtils
     * store. Only after that does it post the UI events, open LoginActivity and finish every
     * activity except MainActivity.
     */
    fun loginOut() {
        NotificationUtils.cancelAll()
        ThreadHelper.getInstance().removeUiAllTasks()
        SYCGlideModule.clearMemoryCache(BaseApplication.instance)
        EasyHttp.clearCache()
        NIMCache.clear()
        IMLoingHelper.getInstance().logout()
        PushUtils.instance.deletePush()
        NettyClient.getInstance().disConnect()
        SPUtils.getInstance().clear()
        BusUtils.post("change_main_tab")
        BusUtils.post("user_role_switch")
        LoginActivity.startActivity(0)
        ActivityUtils.finishOtherActivities(MainActivity::class.java)
    }

    /**
     * Each field is written only when non-null, so a missing field keeps the value stored earlier.
     */
    fun saveUserInfo(result: UserInfoBean?) {
        if (result != null) {
            if (result.userId != null) {
                SPUtils.getInstance().put(SpConfig.USERID, result.userId!!)
            }
            if (result.nickname != null) {
                SPUtils.getInstance().put(SpConfig.NICKNAME, result.nickname)
            }
            if (result.avatar != null) {
                SPUtils.getInstance().put(SpConfig.AVATAR, result.avatar)
            }
            if (result.userType != null) {
                SPUtils.getInstance().put(SpConfig.USER_TYPE, result.userType!!)
            }
            if (result.status != null) {
                SPUtils.getInstance().put(SpConfig.ONLINE, result.status!!)
            }

            if (result.accountStatus != null) { //账号状态
                SPUtils.getInstance().put(SpConfig.USER_STATUS, result.accountStatus ?: 1)
            }

            // ONLINE is written again unconditionally. A null status stores 1 and overwrites any
            // earlier value, while a non-null status repeats the write above.
            SPUtils.getInstance().put(SpConfig.ONLINE, result.status ?: 1)
        }
    }

    /**
     * Uses the same keys as the other overload, plus SESSION, with nickName and portrait mapped to
     * NICKNAME and AVATAR. Here ONLINE is written only when status is non-null, so a null status
     * keeps the stored value.
     */
    fun saveUserInfo(result: LoginBean?) {
        if (result != null) {
            if (result.userId != null) {
                SPUtils.getInstance().put(SpConfig.USERID, result.userId!!)
            }
            if (result.session != null) {
                SPUtils.getInstance().put(SpConfig.SESSION, result.session)
            }
            if (result.nickName != null) {
                SPUtils.getInstance().put(SpConfig.NICKNAME, result.nickName)
            }
            if (result.portrait != null) {
                SPUtils.getInstance().put(SpConfig.AVATAR, result.portrait)
            }
            if (result.userType != null) {
                SPUtils.getInstance().put(SpConfig.USER_TYPE, result.userType!!)
            }
            if (result.status != null) {
                SPUtils.getInstance().put(SpConfig.ONLINE, result.status!!)
            }
            if (result.accountStatus != null) { //账号状态
                SPUtils.getInstance().put(SpConfig.USER_STATUS, result.accountStatus ?: 1)
            }
        }
    }

}
