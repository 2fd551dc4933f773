/*
 * Sends block-list requests for the signed-in user: adding a block, cancelling a block and
 * fetching the blocked list one page at a time. Each method builds a fastjson JSONObject with
 * single-letter keys, posts it as a JSON body through EasyHttp, and passes the returned
 * subscription to addDisposable, so cancelRequest can later clear every pending call at once. Each
 * CallBackProxy takes the ApiResult envelope and hands only its data to the caller's
 * ProgressDialogCallBack.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.BlackBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class BlackPresenter: BasePresenter() {

    override fun cancelRequest(){
        clearDisposable()
    }

    /**
     * Key a carries the current user id as a string and key b the target. A null targetUserId is
     * not written to the body, because fastjson skips null values by default.
     */
    fun add_black(targetUserId:Long?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = targetUserId
        addDisposable(
            EasyHttp.post("u/user/black/add_black.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>,Any>(requestCallBack) {})
        )
    }

    fun cancel_black(targetUserId:Long?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = targetUserId
        addDisposable(
            EasyHttp.post("u/user/black/cancel_black.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>,Any>(requestCallBack) {})
        )
    }

    /**
     * Key a holds the page number and b a fixed page size of 10. Key c uses userId() rather than
     * the string form used by the add and cancel calls.
     */
    fun query_user_black(pageNum:Int, requestCallBack: ProgressDialogCallBack<List<BlackBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = PreferenceHelper.userId()
        addDisposable(
            EasyHttp.post("u/user/black/query_user_black.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<List<BlackBean>>,List<BlackBean>>(requestCallBack) {})
        )
    }

}
