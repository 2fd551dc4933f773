/*
 * Requests the banner list for the current user type, a device type and a display area. It sends
 * the result to a SimpleCallBack as a List<BannerBean>, and keeps the request in the presenter's
 * disposable store.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.BannerBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class BannerPresenter : BasePresenter() {

    override fun cancelRequest() {
        this.clearDisposable()
    }

    fun query_banner(deviceType: Int, exhibitionArea: Int, requestCallBack: SimpleCallBack<List<BannerBean>>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.user_type()
        map["b"] = deviceType
        map["c"] = exhibitionArea
        // The subscription that execute returns is handed to addDisposable, and cancelRequest
        // clears that store through clearDisposable.
        addDisposable(EasyHttp.post("u/user/index/query_banner")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<List<BannerBean>>, List<BannerBean>>(requestCallBack) {}))
    }
}
