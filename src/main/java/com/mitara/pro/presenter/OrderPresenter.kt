/*
 * Posts order create, finish and validate requests, each as a small JSON body with letter keys.
 * Only create adds the current user id from PreferenceHelper; the other two send just the order
 * id. The requests are independent, and all are cleared together by cancelRequest.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.bean.OrderFinishBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class OrderPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }


    fun create(targetUserId: Long?, callType: Int, requestCallBack: SimpleCallBack<OrderBean>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userId()
        // fastjson's toJSONString leaves null map values out by default, so a null targetUserId
        // sends a body holding only "a" and "c", e.g. {"a":7,"c":1}.
        map["b"] = targetUserId
        map["c"] = callType

        addDisposable<OrderBean,ApiResult<OrderBean>>(
            EasyHttp.post("o/create.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<OrderBean>, OrderBean>(requestCallBack) {})
        )

    }

    /**
     * This is the only order call here that takes a ProgressDialogCallBack; create and valid_order
     * use SimpleCallBack.
     */
    fun order_finish(orderId: String?, requestCallBack: ProgressDialogCallBack<OrderFinishBean>) {
        val map = JSONObject()
        // With a null orderId, the same default null-skipping makes the body "{}".
        map["a"] = orderId
        addDisposable<OrderFinishBean,ApiResult<OrderFinishBean>>(
            EasyHttp.post("o/finish.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<OrderFinishBean>, OrderFinishBean>(requestCallBack) {})
        )
    }

    fun valid_order(orderId: String?, requestCallBack: SimpleCallBack<OrderBean>) {
        val map = JSONObject()
        map["a"] = orderId
        addDisposable<OrderBean,ApiResult<OrderBean>>(
            EasyHttp.post("o/valid/order.do").upJson(JSON.toJSONString(map))
                 .execute(object : CallBackProxy<ApiResult<OrderBean>, OrderBean>(requestCallBack) {})
        )
    }
}
