/*
 * Fetches a PropBean by POSTing to "u/porn/prop.do" with no body and passes the unwrapped result
 * to the caller's SimpleCallBack. The request is registered through addDisposable, so
 * cancelRequest can clear it.
 */
package com.mitara.pro.presenter

import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.PropBean
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class PornPresenter : BasePresenter() {
    override fun cancelRequest() {
        clearDisposable()
    }

    fun prop(requestCallBack: SimpleCallBack<PropBean>) {
        val post = EasyHttp.post("u/porn/prop.do")
        addDisposable(post.execute(object : CallBackProxy<ApiResult<PropBean>, PropBean>(requestCallBack) {}))
    }
}
