/*
 * Loads ranking pages and the caller's own ranking entry for a rank type by posting fastjson
 * bodies through EasyHttp. query_rank_self clears the requests registered so far before it sends.
 * query_rank's request is never registered, so that clearing does not reach it.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.RankBean
import com.mitara.pro.bean.RankSelfBean
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult
import unnamed.StringHelper

class RankPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    fun query_rank(pageNum: Int, rankType: Int, requestCallBack: ProgressDialogCallBack<List<RankBean>>) {
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        richParamsJson["a"] = pageNum
        // Page size is fixed at 10, so callers choose only the page number and the rank type.
        richParamsJson["b"] = 10
        richParamsJson["c"] = rankType
        val post = EasyHttp.post("u/top")
        post.upJson(JSON.toJSONString(richParamsJson))
        post.execute(object : CallBackProxy<ApiResult<List<RankBean>>, List<RankBean>>(requestCallBack) {})
    }

    fun query_rank_self(rankType: Int, requestCallBack: SimpleCallBack<RankSelfBean>) {
        // This runs first, so any request still held through addDisposable is dropped before the
        // honor query is added. query_rank's call is not held there and keeps running.
        cancelRequest()
        val json = JSONObject()
        json["c"] = rankType
        val post = EasyHttp.post("u/top/honor")
        post.upJson(JSON.toJSONString(json))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<RankSelfBean>, RankSelfBean>(requestCallBack) {}))
    }

}
