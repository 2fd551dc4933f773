/*
 * Logs in by posting a serialized LoginModel and hands SMS sending to a lazily created
 * SMSPresenter. cancelRequest clears this presenter's own requests and also those of the SMS
 * presenter.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.model.LoginModel
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class LoginPresenter : BasePresenter() {
    private val smsPresenter:SMSPresenter by lazy { SMSPresenter() }

    override fun cancelRequest() {
        clearDisposable()
        // Reading smsPresenter here creates it if send was never called, so cancelling always goes
        // through an SMSPresenter instance.
        smsPresenter.cancelRequest()
    }

    fun login(
        loginModel:LoginModel,
        requestCallBack: ProgressDialogCallBack<LoginBean>
    ) {
        // LoginModel's field names become the JSON keys, so renaming a field changes the request
        // body.
        val json=JSON.toJSONString(loginModel)
        addDisposable(
            EasyHttp.post("u/opr/login")
                .upJson(json)
                .execute(object : CallBackProxy<ApiResult<LoginBean>, LoginBean>(requestCallBack) {})
        )
    }


    fun send(mobilePhone: String, requestCallBack: SimpleCallBack<Any>) {
        smsPresenter.send(mobilePhone,requestCallBack)
    }
}
