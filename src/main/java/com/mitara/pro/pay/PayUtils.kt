/*
 * Runs Alipay authorization and payment. It fetches a signed string through PayPresenter and
 * passes it to the Alipay SDK on a new background thread. The SDK's result map comes back to a
 * main-looper Handler as a Message tagged SDK_PAY_FLAG or SDK_AUTH_FLAG. The handler wraps the map
 * in PayResult. On status "9000" it posts "pay_suce", or the auth code under "ailplay_auth", on
 * BusUtils, and any other status only shows a toast. cancelPay drops result messages still queued
 * and cancels the presenter request.
 */
package com.mitara.pro.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.mitara.pro.model.AlipayModel
import com.mitara.pro.presenter.PayPresenter
import com.faceunity.nama.utils.ThreadHelper
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.IProgressDialog

object PayUtils {

    /**
     * The value of msg.what that tells the handler a message holds a payment result. SDK_AUTH_FLAG
     * does the same for authorization.
     */
    private val SDK_PAY_FLAG = 1

    private val SDK_AUTH_FLAG = 2

    /**
     * The presenter is built on first use and then shared by every call, because PayUtils is a
     * single object.
     */
    private val payPresenter: PayPresenter by lazy { PayPresenter() }

    /**
     * Bound to the main looper so the toasts and bus posts below run on the UI thread. payV2 and
     * authV2 return on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        @Suppress("DEPRECATION")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    LogUtils.i("PayUtils",payResult.getResult())// 同步返回需要验证的信息
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showLong("支付成功")
                        BusUtils.post("pay_suce")

                    } else {
                        ToastUtils.showLong("支付取消")

                    }
                }
                SDK_AUTH_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val authResult = PayResult(msg.obj as Map<String, String>)
                    LogUtils.i("PayUtils",authResult.getResult())// 同步返回需要验证的信息
                    val resultStatus = authResult.getResultStatus()
                    // 判断resultStatus 为“9000”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")) {//授权成功

                        // 通过事件总线发出authCode
                        BusUtils.post("ailplay_auth", authResult.getAuthCode())


                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showLong("授权失败")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 支付宝授权
     * @param orderInfo 签名后的授权字符串
     */
    internal fun authAliPay(context: Activity, orderInfo: String?) {
        // A null or empty string returns at once, without starting a thread or showing any
        // feedback.
        if (TextUtils.isEmpty(orderInfo)) return
        // authV2 blocks until the Alipay flow finishes, so it must not run on the main thread.
        val authRunnable = Runnable {
            // 构造AuthTask 对象
            val authTask = AuthTask(context)
            // 调用authV2接口，获取结果
            val result = authTask.authV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_AUTH_FLAG
            msg.obj = result
            // cancelPay removes only messages already queued, so a result sent after it is still
            // handled.
            mHandler.sendMessage(msg)
        }
        // 在子线程中执行
        Thread(authRunnable).start()
    }

    /**
     * 支付宝支付
     * @param orderInfo 签名后的订单字符串
     */
    internal fun payAliPay(context: Activity, orderInfo: String?) {
        // As in authAliPay, a null or empty order string starts nothing, and payV2 blocks, so it
        // runs off the main thread.
        if (TextUtils.isEmpty(orderInfo)) return
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(context)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 在子线程中执行
        Thread(payRunnable).start()
    }

    fun bind_query_alipay_sign(activity: Activity, mProgressDialog: IProgressDialog) {
        payPresenter.bind_query_alipay_sign(object :ProgressDialogCallBack<AlipayModel>(mProgressDialog, true, true){
            override fun onSuccess(result: AlipayModel?) {
                // Authorization starts only for a non-null result with a non-empty a. Otherwise
                // the success path does nothing visible.
                if (result!=null&&!TextUtils.isEmpty(result.a)){
                    authAliPay(activity,result.a)
                }
            }

            override fun onError(e: ApiException?) {
                super.onError(e)
                // The error text can be null, and the toast is posted to the UI thread because
                // this callback's thread is not fixed here.
                ThreadHelper.getInstance().runOnUiThread {
                    ToastUtils.showShort(e?.message)
                }
            }
        })

    }

    fun query_alipay_sign(activity: Activity,mProgressDialog: IProgressDialog, id: Int) {
        payPresenter.query_alipay_sign(id,object :ProgressDialogCallBack<AlipayModel>(mProgressDialog,true,true){
            override fun onSuccess(result: AlipayModel?) {
               // An empty a is not checked here, but payAliPay returns on it, so nothing is
               // launched.
               if (result!=null){
                   payAliPay(activity,result.a)
               }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
            }
        })
    }

    fun cancelPay(){
        // Both codes are cleared so that no queued result produces a toast or a bus post once the
        // flow is abandoned.
        mHandler.removeMessages(SDK_PAY_FLAG)
        mHandler.removeMessages(SDK_AUTH_FLAG)
        payPresenter.cancelRequest()
    }


}
