/*
 * Checks a message's content against the sensitive-word endpoint. It sends the stored user id, the
 * target user id and the text, and returns a MsgCheckBean through the callback.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.MsgCheckBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class SensitivePresenter : BasePresenter() {
    override fun cancelRequest() {
        clearDisposable()
    }

    fun check(targetUserId: Long, content: String?, requestCallBack: SimpleCallBack<MsgCheckBean>) {
        // Null or empty content skips the request entirely and no callback fires, so callers must
        // not wait on a result for it.
        if (content.isNullOrEmpty()) return
        val json = JSONObject()
        json["a"] = PreferenceHelper.userId()
        json["b"] = targetUserId
        json["c"] = content
        val post = EasyHttp.post("u/sensitive_word/check.do")
        post.upJson(JSON.toJSONString(json))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<MsgCheckBean>, MsgCheckBean>(requestCallBack) {}))
    }

}
