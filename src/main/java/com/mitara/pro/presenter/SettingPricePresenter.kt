/*
 * Lists grade prices for a type and applies one of them by id, posting fastjson bodies that both
 * carry the stored user id under "a". Neither call passes its Disposable to addDisposable, so
 * cancelRequest does not reach these requests.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.SettingPriceBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult
import unnamed.StringHelper

class SettingPricePresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    fun grade_price_list(type: Int, requestCallBack: ProgressDialogCallBack<List<SettingPriceBean>>) {
        // Only grade_price_list starts from StringHelper's map; set_up_price builds a plain
        // JSONObject, so its body holds only "a" and "b".
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        // "a" is set without an emptiness check, unlike in the profile queries, so an empty stored
        // id is still sent.
        richParamsJson["a"] = PreferenceHelper.userIdStr()
        richParamsJson["b"] = type
        val post = EasyHttp.post("u/user/grade_price/list.do")
        post.upJson(JSON.toJSONString(richParamsJson))
        post.execute(object : CallBackProxy<ApiResult<List<SettingPriceBean>>, List<SettingPriceBean>>(requestCallBack) {})
    }

    fun set_up_price(id: Int, requestCallBack: SimpleCallBack<Any>) {
        val json = JSONObject()
        json["a"] = PreferenceHelper.userIdStr()
        json["b"] = id
        val post = EasyHttp.post("u/user_info/set_up_price.do")
        post.upJson(JSON.toJSONString(json))
        post.execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }
}
