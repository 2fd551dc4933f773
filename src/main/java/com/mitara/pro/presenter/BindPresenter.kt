/*
 * Sends the calls for binding a bank card, binding or unbinding Alipay, and submitting an ID card.
 * It also fetches the bank list and sends SMS codes through a SMSPresenter it holds. Each bind
 * call builds a JSONObject led by the stored user id under "a", posts it as JSON and registers the
 * request with addDisposable. cancelRequest clears these requests and then cancels the ones owned
 * by the SMS presenter.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.BankBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class BindPresenter : BasePresenter() {

    /**
     * The lazy delegate creates the SMSPresenter on first access, so no instance exists until send
     * or cancelRequest touches it.
     */
    private val smsPresenter by lazy { SMSPresenter() }

    override fun cancelRequest() {
        this.clearDisposable()
        // This access creates the SMSPresenter if send was never called, and then cancels it right
        // away.
        smsPresenter.cancelRequest()
    }

    fun query_bank_list(pageNum: Int, requestCallBack: ProgressDialogCallBack<List<BankBean>>) {
        EasyHttp.post("u/bank/list.do")
                .execute(object : CallBackProxy<ApiResult<List<BankBean>>, List<BankBean>>(requestCallBack) {})
    }

    /**
     * Hands the call to the SMS presenter, so the requests it starts are tracked by that presenter
     * and not by this one.
     */
    fun send(mobilePhone: String?, requestCallBack: SimpleCallBack<Any>) {
        smsPresenter.send(mobilePhone, requestCallBack)
    }


    fun bind_bank(bank_img: String?, nickname: String?, cardNumber: String?, bankName: String?,
                  bankNumber: String?, phoneNumber: String?, code: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        // fastjson leaves out null map values by default, so a null argument drops its key from
        // the body and is not sent as null.
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = bank_img
        map["c"] = nickname
        map["d"] = cardNumber
        map["e"] = bankName
        map["f"] = bankNumber
        map["g"] = phoneNumber
        map["h"] = code
        addDisposable(EasyHttp.post("u/opr/user_bank/insert.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }

    fun unbind_alipay(phoneNumber: String?, code: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = phoneNumber
        map["c"] = code
        addDisposable(EasyHttp.post("u/opr/user_alipay/unbind_alipay.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }

    fun bind_alipay(mAuthorizationCode: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = 1
        // The version name and package name are read from the installed app each time the call is
        // made.
        map["c"] = AppUtils.getAppVersionName()
        map["d"] = mAuthorizationCode
        map["e"] = AppUtils.getAppPackageName()
        addDisposable(EasyHttp.post("u/user_alipay/bind_alipay.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }


    fun bind_card(card_img_front: String?, card_img_back: String?, nickname: String?, cardNumber: String?,
                  idAddress: String?, validity: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        // The front and back image strings and the card details are sent as given under "b" to
        // "g", after the user id in "a".
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = card_img_front
        map["c"] = card_img_back
        map["d"] = nickname
        map["e"] = cardNumber
        map["f"] = idAddress
        map["g"] = validity
        addDisposable(EasyHttp.post("u/opr/user_card/insert.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }
}
