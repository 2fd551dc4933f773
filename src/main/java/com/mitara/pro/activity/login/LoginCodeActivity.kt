/*
 * Runs the sign-in screen that logs in with a phone number and a texted verification code. Button
 * taps reach their handlers at most once per second. The login and send-code taps check the fields
 * locally first, then call the presenter. A successful login stores the account, saves the user
 * data, closes LoginActivity and this screen, and starts the IM login. The get-code button is
 * enabled only while the phone field holds exactly 11 characters. A successful send starts a
 * countdown on that button, which onDestroy disposes.
 */
package com.mitara.pro.activity.login

import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.presenter.LoginPresenter
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.utils.TimerUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_login_code.*

/**
 * 验证码登录
 *
 */
class LoginCodeActivity : BaseActivity<LoginPresenter>() {
    override fun useLoadSir(): Boolean {
        return false
    }
    override fun createPresenter(): LoginPresenter? {
        return LoginPresenter()
    }
    // Both fields are assigned in the click handlers before any request. Reading either before a
    // tap would throw, because they are lateinit.
    lateinit var account:String//账号
    lateinit var smsCode: String//短信验证码

    override fun getLayoutId(): Int {
        return R.layout.activity_login_code
    }

    override fun initData() {
    }

    // A null result skips the IM login entirely. Otherwise the result's yunxinId and session are
    // passed, with null as the third argument.
    fun onImLogin(result: LoginBean?){
       //im 登录
        result?.let { IMLoingHelper.getInstance().onImLogin(it.yunxinId,it.session,null) }
    }

    // Every Rx subscription goes through addDisposable, so its lifetime is handed to BaseActivity.
    override fun initListener() {
        iv_close.setOnClickListener {
           finish()
        }
        //点击登录
        addDisposable(RxView.clicks(sb_login)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The checks run in order: phone empty, phone length not 11, code empty, code
                    // length not 6. The first failure fills its error label and returns without
                    // any request. For example, a 10-digit number shows
                    // input_correct_phone_number.
                    account = et_phone_number.text.toString()
                    if (TextUtils.isEmpty(account)) {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_phone_number)
                        return@subscribe
                    } else if (account.length != 11) {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_correct_phone_number)
                        return@subscribe
                    }
                    smsCode = et_code.text.toString()
                    if (TextUtils.isEmpty(smsCode)) {
                        tv_code_error.visibility = View.VISIBLE
                        tv_code_error.text = getString(R.string.input_code)
                        return@subscribe
                    } else if (smsCode.length != 6) {
                        tv_code_error.visibility = View.VISIBLE
                        tv_code_error.text = getString(R.string.input_correct_code)
                        return@subscribe
                    }
                    presenter.login(LoginUtils.loginModel(account,
                            2,  null,smsCode), object : ProgressDialogCallBack<LoginBean>(mProgressDialog, true, true) {

                        override fun onError(e: ApiException?) {
                            super.onError(e)
                            // The server error code chooses where the message goes. Codes 20002 to
                            // 20005 go under the phone field and 20007 under the code field.
                            // Anything else, including 20006 or a null exception, becomes a toast.
                            ThreadUtils.runOnUiThread {
                                if(e?.code==20002||e?.code==20003||e?.code==20004
                                        ||e?.code==20005 ) {
                                    tv_phone_error.visibility = View.VISIBLE
                                    tv_phone_error.text = e.message.toString()
                                }else if(e?.code==20007){
                                    tv_code_error.visibility=View.VISIBLE
                                    tv_code_error.text=e.message.toString()
                                }else{
                                    ToastUtils.showShort(e?.message.toString())
                                }
                            }
                        }

                        override fun onSuccess(t: LoginBean?) {
                            // The typed account is saved even when the result is null. Only a
                            // non-null result saves the user info, runs the password-status check
                            // and closes LoginActivity. finish() and onImLogin run in both cases,
                            // and onImLogin ignores null.
                            SPUtils.getInstance("tab_account").put("account", account)
                            t?.let {
                                LoginUtils.saveUserInfo(it)
                                LoginUtils.filterPwd(it.pwdStatus)//需要修改密码
                                ActivityUtils.finishActivity(LoginActivity::class.java)
                            }
                            finish()
                            onImLogin(t)
                        }
                    })
                }
        )
        //获取验证码
        addDisposable(RxView.clicks(tv_get_code)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The keyboard is hidden before validation, so it closes even when the number
                    // is rejected.
                    KeyboardUtils.hideSoftInput(et_phone_number)
                    account = et_phone_number.text.toString()
                    if (TextUtils.isEmpty(account)) {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_phone_number)
                        return@subscribe
                    } else if (account.length != 11) {
                        tv_phone_error.visibility = View.VISIBLE
                        tv_phone_error.text = getString(R.string.input_correct_phone_number)
                        return@subscribe
                    }
                    // On success the countdown is bound to tv_get_code. Only errors 20008 and
                    // 20009 are shown, under the phone field. Other send errors give no feedback.
                    presenter.send(account, object : SimpleCallBack<Any>() {
                        override fun onSuccess(t: Any?) {
                            TimerUtils.bindPhoneTimer(tv_get_code)
                        }

                        override fun onError(e: ApiException?) {
                            runOnUiThread {
                                if(e?.code==20008||e?.code==20009){
                                    tv_phone_error.visibility = View.VISIBLE
                                    tv_phone_error.text = e.message.toString()
                                }
                            }
                        }
                    })
                }
        )
        // 密码登录
        addDisposable(RxView.clicks(tv_login_pwd)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Switching to password login just closes this screen.
                    finish()
                })

        //注册
        addDisposable(RxView.clicks(tv_register)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Registration and forgot-password both open RegisterActivity, told apart only
                    // by the argument 1 or 2.
                    RegisterActivity.startActivity(1)
                })

        // 忘记密码
        addDisposable(RxView.clicks(tv_forget_pwd)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    RegisterActivity.startActivity(2)
                })

        // Any edit hides the phone error. The button turns enabled with the normal background only
        // at exactly 11 characters, so 10 or 12 characters leave it disabled.
        addDisposable(RxTextView.textChanges(et_phone_number).subscribe {
            tv_phone_error.visibility = View.GONE
            if (!TextUtils.isEmpty(it) && it.length == 11) {
                tv_get_code.setBackgroundResource(R.drawable.login_code_bg_normal)
                tv_get_code.isEnabled = true
            }else{
                tv_get_code.setBackgroundResource(R.drawable.login_code_bg_selector)
                tv_get_code.isEnabled = false
            }
        })
        // Editing the code clears its error label, just as editing the phone clears the phone
        // label.
        addDisposable(RxTextView.textChanges(et_code).subscribe {
            tv_code_error.visibility = View.GONE
        })
    }

    override fun initView() {
        // setForegroundColor applies to the segment just appended, so only the login string is
        // drawn in the accent colour, between "欢迎" and the app name.
        SpanUtils.with(textView1).append("欢迎").append(StringUtils.getString(R.string.login))
                .setForegroundColor(ColorUtils.getColor(R.color.colorAccent))
                .append(SPConfig.app_name())
                .create()
        LoginUtils.setAgreement(tv_agreement)


    }

    override fun onRetryBtnClick() {
    }

    override fun onDestroy() {
        super.onDestroy()
       // This stops any countdown left running by a successful send.
       TimerUtils.dispose()
    }

    override fun setTitle() {
        // The window pans instead of resizing when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }
}
