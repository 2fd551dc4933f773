/*
 * Fetches an ImBean with a body-less POST and reports it through a SimpleCallBack, which shows no
 * progress dialog. The request is cleared by cancelRequest.
 */
package com.mitara.pro.presenter

import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.ImBean
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class NIMPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }


    fun query_yunxin_id(requestCallBack: SimpleCallBack<ImBean>) {
        addDisposable(
            EasyHttp.post("u/user/query_yunxin_id.do").execute(object :
                CallBackProxy<ApiResult<ImBean>, ImBean>(requestCallBack) {})
        )
    }
}
