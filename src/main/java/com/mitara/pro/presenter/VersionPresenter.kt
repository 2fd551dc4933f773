/*
 * Adds an app version check to the account calls inherited from UserInfoPresenter. The check posts
 * a fixed value, the build channel from SPConfig and the installed package name, and the result
 * goes only to the callback.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.bean.VersionBean
import com.mitara.pro.config.SPConfig
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class VersionPresenter : UserInfoPresenter() {
    override fun cancelRequest() {
        super.cancelRequest()
        clearDisposable()
    }

    fun check_version(requestCallBack: SimpleCallBack<VersionBean>) {
        val map = JSONObject()
        // Key a is sent as the string "1", not as a number.
        map["a"] = "1"
        map["b"] = SPConfig.CHANNEL
        map["c"] = AppUtils.getAppPackageName()
        // This request is not passed to addDisposable.
        EasyHttp.post("u/version/check_version")
            .upJson(JSON.toJSONString(map))
            .execute(object : CallBackProxy<ApiResult<VersionBean>, VersionBean>(requestCallBack) {})
    }


}
