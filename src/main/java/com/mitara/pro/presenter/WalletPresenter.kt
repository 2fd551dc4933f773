/*
 * Wraps three wallet endpoints: a paged bill list, the recharge options and a withdrawal. Each is
 * posted through EasyHttp, and its result is handed to a ProgressDialogCallBack via CallBackProxy.
 * None of the three requests is passed to addDisposable.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.BillBean
import com.mitara.pro.bean.RecargeBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class WalletPresenter : BasePresenter() {
    /**
     * pageNum is sent as given, with a fixed page size of 10 under key b. For example, pageNum 2
     * posts a=2, b=10 and the stored user id under c.
     */
    fun query_bill_list(pageNum: Int, requestCallBack: ProgressDialogCallBack<List<BillBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = PreferenceHelper.userId()
        EasyHttp.post("u/user/bill/query_bill_list.do")
            .upJson(JSON.toJSONString(map))
            .execute(object :
                CallBackProxy<ApiResult<List<BillBean>>, List<BillBean>>(requestCallBack) {})
    }

    fun recharge_config(requestCallBack: ProgressDialogCallBack<List<RecargeBean>>) {
        // Posts no body, and the list payload is typed as List<RecargeBean> through the anonymous
        // proxy.
        EasyHttp.post("u/user/recharge_config/list.do")
            .execute(object :
                CallBackProxy<ApiResult<List<RecargeBean>>, List<RecargeBean>>(requestCallBack) {})
    }

    fun with_drawal(requestCallBack: ProgressDialogCallBack<Any>) {
        // Posts no body and no user id, unlike query_bill_list.
        EasyHttp.post("u/account/opr/with_drawal.do")
            .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    override fun cancelRequest() {
        clearDisposable()
    }
}
