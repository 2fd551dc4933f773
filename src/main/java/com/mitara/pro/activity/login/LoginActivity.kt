/*
 * Signs in with a phone number and password: it checks both fields locally, then sends them to the
 * presenter as login type 1. The login button, the SMS-login link, the register link and the
 * forgot-password link are click streams, each throttled to one event a second and added with
 * addDisposable. Typing in a field hides that field's error. On success, the account is
 * remembered, the user info is saved, and the IM login starts after the screen finishes. Server
 * errors appear either under a field or in a toast, chosen by error code.
 */
package com.mitara.pro.activity.login

import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.config.LoginConfig
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.utils.LoginUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit

/**
 * 密码登录 (login type 1). The SMS-code login, registration and password reset open from here.
 */
class LoginActivity : BaseActivity<LoginPresenter>() {

    companion object {
        /**
         * type says what led here (0 after a logout, 1 when an action needs a login); it is kept in
         * LoginConfig.LOGIN_FROM_ACTION.
         */
        fun startActivity(type: Int) {
            // This is stored before the launch, so it is in place when the new screen starts.
            LoginConfig.LOGIN_FROM_ACTION = type
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun setTitle() {
        // The window pans instead of resizing when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun initView() {
        // Builds the greeting. The login string gets the accent color, because SpanUtils applies a
        // style to the part appended just before it; the app name follows without color.
        SpanUtils.with(textView1).append("欢迎").append(StringUtils.getString(R.string.login))
            .setForegroundColor(ColorUtils.getColor(R.color.colorAccent))
            .append(SPConfig.app_name())
            .create()
        LoginUtils.setAgreement(tv_agreement)
        // The last account that logged in or registered is filled in.
        et_phone_number.setText(SPUtils.getInstance("tab_account").getString("account"))
    }

    override fun initData() {
    }

    override fun initListener() {
        iv_close.setOnClickListener { finish() }
        // throttleFirst lets the first click through and drops any others within the next second,
        // so a double tap sends only one request.
        addDisposable(RxView.clicks(sb_login).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The checks stop at the first failure and show its message under the field; login
                // runs only when both fields pass.
                val account = et_phone_number.text.toString()
                if (TextUtils.isEmpty(account)) {
                    tv_phone_error.visibility = View.VISIBLE
                    tv_phone_error.text = getString(R.string.input_phone_number)
                    return@subscribe
                } else if (account.length != 11) {
                    tv_phone_error.visibility = View.VISIBLE
                    tv_phone_error.text = getString(R.string.input_correct_phone_number)
                    return@subscribe
                }
                val pwd = et_pwd.text.toString()
                if (TextUtils.isEmpty(pwd)) {
                    tv_pwd_error.visibility = View.VISIBLE
                    tv_pwd_error.text = getString(R.string.input_login_pwd)
                    return@subscribe
                } else if (pwd.length !in 8..16) {
                    tv_pwd_error.visibility = View.VISIBLE
                    tv_pwd_error.text = getString(R.string.input_pwd_filter)
                    return@subscribe
                }
                login(account, pwd)
            })
        addDisposable(RxView.clicks(tv_code_login).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ActivityUtils.startActivity(LoginCodeActivity::class.java)
            })
        addDisposable(RxView.clicks(tv_register).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The same screen opens with 1 for registration and with 2 for a password reset.
                RegisterActivity.startActivity(1)
            })
        addDisposable(RxView.clicks(tv_forget_pwd).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                RegisterActivity.startActivity(2)
            })
        // Any change to a field's text hides that field's error message.
        addDisposable(RxTextView.textChanges(et_phone_number).subscribe {
            tv_phone_error.visibility = View.GONE
        })
        addDisposable(RxTextView.textChanges(et_pwd).subscribe {
            tv_pwd_error.visibility = View.GONE
        })
    }

    private fun login(account: String, pwd: String) {
        // Login type 1 is sent with the account and password, and the last argument is null.
        presenter.login(LoginUtils.loginModel(account, 1, pwd, null),
            object : ProgressDialogCallBack<LoginBean>(mProgressDialog, true, true) {
                override fun onError(e: ApiException?) {
                    super.onError(e)
                    // The error views are changed on the main thread.
                    runOnUiThread {
                        // Account errors go under the phone field and 20006 under the password.
                        if (e?.code == 20002 || e?.code == 20003 || e?.code == 20004 || e?.code == 20005) {
                            tv_phone_error.visibility = View.VISIBLE
                            tv_phone_error.text = e.message.toString()
                        } else if (e?.code == 20006) {
                            tv_pwd_error.visibility = View.VISIBLE
                            tv_pwd_error.text = e.message.toString()
                        } else {
                            // Any other code, or an error with no code, is shown as a toast.
                            ToastUtils.showShort(e?.message.toString())
                        }
                    }
                }

                override fun onSuccess(result: LoginBean?) {
                    // The account is saved before the result is checked, so the number is filled
                    // in on the next visit even when the result is null.
                    SPUtils.getInstance("tab_account").put("account", account)
                    result?.let {
                        // The user info is saved before filterPwd receives the result's pwdStatus.
                        LoginUtils.saveUserInfo(it)
                        LoginUtils.filterPwd(it.pwdStatus)
                    }
                    finish()
                    // The IM login starts after finish(), using the result's yunxinId and session
                    // with a null third argument; it is skipped when the result is null.
                    result?.let { IMLoingHelper.getInstance().onImLogin(it.yunxinId, it.session, null) }
                }
            })
    }

    override fun onRetryBtnClick() {
    }
}
