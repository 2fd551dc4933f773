/*
 * Loads the home screen's tab menu. It posts the user type under key a, registers the request so
 * cancelRequest can clear it, and passes the unwrapped list of HomeTabBean to the caller.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.HomeTabBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class HomePresenter: BasePresenter() {

    override fun cancelRequest(){
        clearDisposable()
    }

    /**
     * This endpoint has no .do suffix, unlike the other calls here, so the path must be kept
     * exactly as written.
     */
    fun home_menu(requestCallBack: SimpleCallBack<List<HomeTabBean>>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.user_type()
        addDisposable(
            EasyHttp.post("u/user/home_menu/list")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<List<HomeTabBean>>,List<HomeTabBean>>(requestCallBack) {})
        )
    }

}
