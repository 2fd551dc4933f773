/*
 * Asks the server to send an SMS by posting the phone number under "a". The request is registered
 * so that cancelRequest can drop it.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class SMSPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    fun send(mobilePhone: String?, requestCallBack: SimpleCallBack<Any>) {
        // A null or empty number returns before any request is built, so requestCallBack is never
        // called in that case.
        if (mobilePhone.isNullOrEmpty()) return
        val json = JSONObject()
        json["a"] = mobilePhone
        val post = EasyHttp.post("u/sms/send")
        post.upJson(JSON.toJSONString(json))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }
}
