/*
 * Shows a dialog that confirms an unbind request with an SMS code sent to the stored phone number.
 * Construction runs initView, which inflates the layout, shows the masked number and wires the
 * get-code, close and confirm buttons. A get-code tap asks bindPresenter to send a code and starts
 * a countdown on success. A confirm tap checks the typed code, stores it in smsCode and calls
 * unbind_alipay, which on success calls UnbindCallBack and dismisses.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mitara.pro.R
import com.mitara.pro.presenter.BindPresenter
import com.mitara.pro.utils.StringUtils
import com.mitara.pro.utils.TimerUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.IProgressDialog
import java.util.concurrent.TimeUnit

class DialogUnBindAilpay(
    context: Context,
    var phoneNumber: String?,
    var mProgressDialog: IProgressDialog,
    var callBack: UnbindCallBack?,
) : BaseDialog(context, R.style.MyDialog) {

    /**
     * Built on first use, which is the first get-code or confirm tap.
     */
    internal val bindPresenter: BindPresenter by lazy {
        BindPresenter()
    }

    @SuppressLint("CheckResult")
    private fun initView(context: Context?) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_unbind_aiplay, null)
        setContentView(view)
        val tvTips = findViewById<TextView>(R.id.tv_tips)
        tvTips.text = "验证码发送至" + StringUtils.phoneCover(phoneNumber);
        val tvGetCode = findViewById<TextView>(R.id.tv_get_code)
        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // sends one code request.
        RxView.clicks(tvGetCode).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_code))
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_phone_number))
                return@subscribe
            }
            // Only the length is checked: a 10-character number shows the correct-number toast,
            // while 11 characters of any kind pass.
            if (phoneNumber?.length != 11) {
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_correct_phone_number))
                return@subscribe
            }
            bindPresenter.send(phoneNumber, object : SimpleCallBack<Any>() {
                override fun onSuccess(t: Any?) {
                    // Starts the countdown only after the send succeeds, so a failed send leaves
                    // the button as it was.
                    TimerUtils.bindPhoneTimer(tvGetCode)
                }

                override fun onError(e: ApiException?) {
                    // Every send failure shows its message.
                    ThreadUtils.runOnUiThread {
                        ToastUtils.showShort(e?.message.toString())
                    }
                }
            }
            )

        }

        val btnClose = findViewById<Button>(R.id.bt_close)
        btnClose.setOnClickListener {
            dismiss()
        }
        val btnSure = findViewById<Button>(R.id.bt_confirm)
        RxView.clicks(btnSure).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            val et_code = findViewById<EditText>(R.id.et_code)
            // The code is read at tap time and kept in smsCode for unbind_alipay.
            smsCode = et_code.text.toString()
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showShort("请填写短信验证码")
                return@subscribe
            }
            // Exactly 6 characters are needed; "12345" or "1234567" stops here.
            if (smsCode.length != 6) {
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_correct_code))
                return@subscribe
            }
            unbind_alipay()
        }
        initWindowCenter()
    }

    private fun unbind_alipay() {
        bindPresenter.unbind_alipay(
            phoneNumber,
            smsCode,
            object :
                ProgressDialogCallBack<Any>(mProgressDialog, false, false) {
                override fun onSuccess(any: Any) {
                    // Toast, callback and dismiss are switched to the UI thread before they touch
                    // views.
                    ThreadUtils.runOnUiThread {
                        ToastUtils.showShort("解绑成功")
                        callBack?.callBack()
                        dismiss()
                    }
                }

                override fun onError(e: ApiException) {
                    // super.onError runs the base callback's own error handling before the message
                    // toast.
                    super.onError(e)
                    ThreadUtils.runOnUiThread {
                        ToastUtils.showShort(e.message.toString())
                    }
                }
            })
    }


    /**
     * Runs at construction, so the views are wired before the dialog is shown.
     */
    init {
        initView(context)
    }

    /**
     * Set only by the confirm handler before unbind_alipay runs, so it is never read before it is
     * assigned.
     */
    private lateinit var smsCode: String

    /**
     * Lets the caller react after a successful unbind, just before the dialog closes.
     */
    interface UnbindCallBack {
        fun callBack()
    }
}
