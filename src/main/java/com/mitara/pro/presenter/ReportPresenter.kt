/*
 * Submits a user report as a JSON POST with the report type, the text, the stored id from
 * PreferenceHelper.userId(), the reported user and any image keys. The callback receives the
 * untyped result.
 */
package com.mitara.pro.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class ReportPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    fun add_report(reportType: Int, content: String, targetUserId: Long, imageKeys: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        val json = JSONObject()
        json["a"] = reportType
        json["b"] = content
        json["c"] = PreferenceHelper.userId()
        json["d"] = targetUserId
        // Null and "" both count as empty, so "e" appears only when there are image keys to send.
        if (!TextUtils.isEmpty(imageKeys)) json["e"] = imageKeys
        val post = EasyHttp.post("u/user_report/opr/add_report.do")
        post.upJson(JSON.toJSONString(json))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }
}
