/*
 * Fetches an STS token from u/ali/sts.do with an empty POST body, and registers the request so
 * cancelRequest can clear it.
 */
package com.mitara.pro.presenter

import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.comm.STSTokenBean
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class CommPresenter: BasePresenter() {
    override fun cancelRequest(){
        clearDisposable()
    }

    /**
     * The proxy takes the ApiResult envelope and passes only the STSTokenBean inside it to the
     * caller.
     */
    fun getSTSToken(requestCallBack: SimpleCallBack<STSTokenBean>) {
        addDisposable(EasyHttp.post("u/ali/sts.do")
            .execute<STSTokenBean>(object : CallBackProxy<ApiResult<STSTokenBean>, STSTokenBean>(requestCallBack) {

            }))
    }
}
