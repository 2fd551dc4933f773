/*
 * Logs the current user into NetEase IM through NimUIKit and reports progress to an optional
 * LoginCallBack, mostly on the UI thread. Credentials come either from the caller through
 * onImLogin or from a server query through NIMPresenter in query_yunxin_id. Both paths post
 * loginStart, wait 3000 ms and then call loginIm. On success, the account and token are persisted
 * through PreferenceHelper and cached in NIMCache before loginSuc fires. The pending login future
 * is kept so abort() can cancel it, and logout() signs out of both the SDK auth service and the UI
 * kit.
 */
package com.mitara.pro.helper

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.faceunity.nama.utils.ThreadHelper
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.mitara.pro.bean.ImBean
import com.mitara.pro.presenter.NIMPresenter
import com.mitara.pro.uikit.api.NimUIKit
import com.mitara.pro.uikit.preference.NIMCache
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class IMLoingHelper {
    private val TAG = "IMHelper"
    /**
     * Kept only so abort() can cancel the in-flight attempt; each loginIm call with non-null info
     * replaces it.
     */
    private var loginRequest: AbortableFuture<LoginInfo>? = null
    /**
     * Created on the first query_yunxin_id call.
     */
    private val imPresenter: NIMPresenter by lazy {
        NIMPresenter()
    }

    object Holder {
        val INSTANCE: IMLoingHelper = IMLoingHelper()
    }

    companion object {
        @JvmField val instance = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    /**
     * A null loginInfo reports failure without contacting the SDK. Each outcome is posted to the
     * UI thread, and a null callBack leaves results only in the log.
     */
    internal fun loginIm(loginInfo: LoginInfo?, callBack: LoginCallBack?) {
        if (loginInfo != null) {
            loginRequest = NimUIKit.login(loginInfo, object : RequestCallback<LoginInfo?> {
                override fun onSuccess(result: LoginInfo?) {
                    LogUtils.i(TAG, "login success")
                    // Credentials are stored only after the SDK accepts them, so
                    // PreferenceHelper.isLoginIm reflects the last successful login.
                    PreferenceHelper.saveImInfo(loginInfo.account, loginInfo.token)
                    NIMCache.setAccount(loginInfo.account)
                    ThreadHelper.getInstance().runOnUiThread {
                        callBack?.loginSuc()
                    }
                }

                override fun onFailed(code: Int) {
                    ThreadHelper.getInstance().runOnUiThread {
                        callBack?.loginFailed()
                    }
                    LogUtils.i(TAG, "login failed ${code}")
                }

                override fun onException(exception: Throwable) {
                    LogUtils.i(TAG, "exception")
                    ThreadHelper.getInstance().runOnUiThread {
                        callBack?.loginFailed()
                    }
                }
            })
        } else {
            ThreadHelper.getInstance().runOnUiThread {
                callBack?.loginFailed()
            }
        }


    }

    /**
     * Does nothing if no login has been started.
     */
    fun abort() {
        loginRequest?.abort()
    }


    fun logout() {
        NIMClient.getService(AuthService::class.java).logout()
        NimUIKit.logout()
    }

    fun onImLogin(account: String?, token: String?, callBack: LoginCallBack?) {
        // A null or empty account or token fails at once; here loginFailed runs on the caller's
        // thread instead of being posted.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            LogUtils.i(TAG, "account or token is noll")
            callBack?.loginFailed()
            return
        }
        ThreadHelper.getInstance().runOnUiThread {
            callBack?.loginStart()
        }
        // The login attempt starts 3000 ms after loginStart is posted.
        ThreadHelper.getInstance().postDelayed({
            loginIm(LoginInfo(account, token), callBack)
        }, 3000)

    }
    fun query_yunxin_id(callBack: LoginCallBack?) {
        imPresenter.query_yunxin_id(object : SimpleCallBack<ImBean>() {
            override fun onSuccess(result: ImBean?) {
                // A null result produces neither loginStart nor loginFailed, so the callback
                // receives no outcome.
                result?.let {
                    ThreadHelper.getInstance().runOnUiThread {
                        callBack?.loginStart()
                    }
                    ThreadHelper.getInstance().postDelayed({
                        loginIm(LoginInfo(it.account, it.token), callBack)
                    }, 3000)
                }
            }

            override fun onError(e: ApiException?) {
                ThreadHelper.getInstance().runOnUiThread {
                    callBack?.loginFailed()
                }
            }
        })
    }

    /**
     * loginStart comes before the delayed attempt, and loginSuc or loginFailed ends it.
     */
    interface LoginCallBack {
        fun loginStart()
        fun loginSuc()
        fun loginFailed()
    }


}
