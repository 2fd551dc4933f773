/*
 * Collects a phone number, SMS code and password, then either registers a new account or changes a
 * password through LoginPresenter, depending on the loginType passed in the launching bundle.
 * initView reads loginType and sets the heading and button text. initListener wires click streams
 * limited to one per second and text-change streams, registering each with addDisposable. The two
 * click handlers copy account, smsCode and pwd from the inputs when clicked, and the request
 * callbacks read those fields back later. On a successful submit it saves the account and user
 * info, closes the other login screens, finishes, and starts the IM login.
 */
package com.mitara.pro.activity.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.utils.SoftKeyBoardUtils
import com.mitara.pro.utils.TimerUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_register.*

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity<LoginPresenter>() {
    // 1 means register, any other value means changing the password
    private var loginType = 1
    /**
     * Assigned only inside the click handlers, before any request is sent; onSuccess reads it
     * again, so reading it before a click throws UninitializedPropertyAccessException.
     */
    private lateinit var account: String
    private lateinit var smsCode: String
    private lateinit var pwd: String

    companion object {
        /**
         * Stores the mode under the key "loginType", the same key initView reads; startActivity(1)
         * opens register mode and any other value opens change-password mode.
         */
        fun startActivity(loginType: Int) {
            val bundle = Bundle()
            bundle.putInt("loginType", loginType)
            ActivityUtils.startActivity(bundle, RegisterActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun initListener() {
        iv_close.setOnClickListener { finish() }
        // throttleFirst keeps the first click and drops the rest within one second, so a double
        // tap sends only one SMS request.
        addDisposable(RxView.clicks(tv_get_code).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                KeyboardUtils.hideSoftInput(et_phone_number)
                account = et_phone_number.text.toString()
                // Only emptiness and length are checked, not whether the characters are digits; a
                // 10-character entry fails the second branch.
                when {
                    TextUtils.isEmpty(account) -> {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_phone_number)
                        return@subscribe
                    }
                    account.length != 11 -> {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_correct_phone_number)
                        return@subscribe
                    }
                }
                presenter.send(account, object : SimpleCallBack<Any>() {
                    override fun onError(e: ApiException?) {
                        // Switches to the main thread before touching views, whichever thread
                        // delivers the error.
                        runOnUiThread {
                            // Only these three codes put the server message under the phone field;
                            // any other error leaves the screen unchanged.
                            if (e?.code == 10001 || e?.code == 20008 || e?.code == 20009) {
                                tv_phone_error.visibility = View.VISIBLE
                                tv_phone_error.text = "${e.message}"
                            }
                        }
                    }

                    override fun onSuccess(result: Any?) {
                        // The countdown on the get-code button starts only after the server
                        // accepts the request.
                        TimerUtils.bindPhoneTimer(tv_get_code)
                    }
                })

            })
        addDisposable(RxView.clicks(sb_register).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Re-validates on every submit in the order phone, code, password, and stops at
                // the first failure, so at most one error label is shown per click.
                account = et_phone_number.text.toString()
                when {
                    TextUtils.isEmpty(account) -> {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_phone_number)
                        return@subscribe
                    }
                    account.length != 11 -> {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_correct_phone_number)
                        return@subscribe
                    }
                }
                smsCode = et_code.text.toString()
                when {
                    TextUtils.isEmpty(smsCode) -> {
                        tv_code_error.visibility = View.VISIBLE
                        tv_code_error.text = getString(R.string.input_code)
                        return@subscribe
                    }
                    // The code must be exactly 6 characters long.
                    smsCode.length != 6 -> {
                        tv_code_error.visibility = View.VISIBLE
                        tv_code_error.text = getString(R.string.input_correct_code)
                        return@subscribe
                    }
                }
                pwd = et_pwd.text.toString()
                when {
                    TextUtils.isEmpty(pwd) -> {
                        tv_pwd_error.visibility = View.VISIBLE
                        tv_pwd_error.text = getString(R.string.input_login_pwd)
                        return@subscribe
                    }
                    // The range is inclusive: 8 and 16 characters pass, while 7 or 17 are
                    // rejected.
                    pwd.length !in 8..16 -> {
                        tv_pwd_error.visibility = View.VISIBLE
                        tv_pwd_error.text = getString(R.string.input_pwd_filter)
                        return@subscribe
                    }
                }
                // Both modes use the same login call; the second argument is 0 when loginType is 1
                // and 3 otherwise.
                presenter.login(LoginUtils.loginModel(account, if (loginType == 1) 0 else 3, pwd, smsCode),
                    object : ProgressDialogCallBack<LoginBean>(mProgressDialog, true, true) {

                        override fun onError(e: ApiException?) {
                            // The super call runs first so the progress-dialog callback handles
                            // the error before the field labels are updated.
                            super.onError(e)
                            // Maps server codes to the input they concern and shows the server
                            // message under it; unlisted codes show nothing in the form.
                            if (e?.code == 20001
                                || e?.code == 20002
                                || e?.code == 20002
                                || e?.code == 20003
                                || e?.code == 20004
                                || e?.code == 20005
                            ) {
                                tv_phone_error.visibility = View.VISIBLE
                                tv_phone_error.text = "${e.message}"
                            } else if (e?.code == 20006) {
                                tv_pwd_error.visibility = View.VISIBLE
                                tv_pwd_error.text = "${e.message}"
                            } else if (e?.code == 20007) {
                                tv_code_error.visibility = View.VISIBLE
                                tv_code_error.text = "${e.message}"
                            }
                        }

                        override fun onSuccess(result: LoginBean?) {
                            // The account is saved to the "tab_account" store even when result is
                            // null.
                            SPUtils.getInstance("tab_account").put("account", account)
                            if (result != null) {
                                LoginUtils.saveUserInfo(result)
                                LoginUtils.filterPwd(result.pwdStatus)
                                // Closes the code-login and password-login screens so Back does
                                // not return to them after a successful submit.
                                ActivityUtils.finishActivity(LoginCodeActivity::class.java)
                                ActivityUtils.finishActivity(LoginActivity::class.java)
                            }
                            // finish is called before onImLogin, which does nothing when result is
                            // null.
                            finish()
                            onImLogin(result)
                        }
                    })
            })
        addDisposable(RxTextView.textChanges(et_phone_number)
            .subscribe {
                // Any edit to the number hides the phone error.
                tv_phone_error.visibility = View.GONE
                // The get-code button is enabled only at exactly 11 characters. RxBinding's
                // textChanges also emits the current text on subscribe, so an empty field starts
                // with the button disabled.
                if (!TextUtils.isEmpty(it) && it.length == 11) {
                    tv_get_code.setBackgroundResource(R.drawable.login_code_bg_normal)
                    tv_get_code.isEnabled = true
                } else {
                    tv_get_code.setBackgroundResource(R.drawable.login_code_bg_selector)
                    tv_get_code.isEnabled = false
                }
            })
        addDisposable(RxTextView.textChanges(et_code)
            .subscribe {
                // Editing the code clears its error label.
                tv_code_error.visibility = View.GONE
            })
        addDisposable(RxTextView.textChanges(et_pwd)
            .subscribe {
                // Editing the password clears its error label.
                tv_pwd_error.visibility = View.GONE
            })
        addDisposable(RxView.clicks(tv_pwd_login).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Switching to password login replaces this screen rather than stacking on it.
                ActivityUtils.startActivity(LoginActivity::class.java)
                finish()
            })
        addDisposable(RxView.clicks(tv_code_login).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Switching to code login also finishes this screen.
                ActivityUtils.startActivity(LoginCodeActivity::class.java)
                finish()
            })
        et_pwd.setOnFocusChangeListener { v, hasFocus ->
            if (v.id == R.id.et_pwd && hasFocus) {
                SoftKeyBoardUtils.layoutSlide(layout_root, sb_register)
            }
        }
    }

    override fun setTitle() {
        // ADJUST_PAN pans the window to keep the focused input visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun initData() {

    }

    override fun initView() {
        // Defaults to 1 when the extra is missing, so a launch without the bundle opens in
        // register mode.
        loginType = intent.getIntExtra("loginType", 1)
        if (loginType == 1) {
            sb_register.text = getString(R.string.register)
            // Builds the heading from three appended pieces; setForegroundColor applies only to
            // the middle piece, the mode name, which is colored with colorAccent.
            SpanUtils.with(textView1)
                .append("欢迎")
                .append(StringUtils.getString(R.string.register))
                .setForegroundColor(ColorUtils.getColor(R.color.colorAccent))
                .append(SPConfig.app_name())
                .create()
        } else {
            // In any mode other than 1, the heading and the button use the change-password text.
            SpanUtils.with(textView1)
                .append("欢迎")
                .append("更改密码")
                .setForegroundColor(ColorUtils.getColor(R.color.colorAccent))
                .append(SPConfig.app_name())
                .create()
            sb_register.text = "更改密码"
        }
        LoginUtils.setAgreement(tv_agreement)
    }

    fun onImLogin(result: LoginBean?) {
        result?.let {
            // Passes yunxinId and session from the login result, with null as the third argument.
            IMLoingHelper.getInstance().onImLogin(it.yunxinId, it.session, null)
        }
    }

    override fun onRetryBtnClick() {

    }
}
