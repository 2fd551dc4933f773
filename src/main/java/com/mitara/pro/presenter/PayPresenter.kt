/*
 * Asks the server for Alipay signing data, either for a given item id or for binding an Alipay
 * account. Both calls send the app version and the package name read at runtime, and they return
 * an AlipayModel through a ProgressDialogCallBack. The requests are cleared by cancelRequest.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.model.AlipayModel
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class PayPresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    fun query_alipay_sign(id: Int, requestCallBack: ProgressDialogCallBack<AlipayModel>) {
        val map = JSONObject()
        // The user id is sent in its string form from userIdStr, unlike the numeric userId used by
        // the other presenters.
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = id
        map["c"] = AppUtils.getAppVersionName()
        map["d"] = "1"
        // The package name is read at runtime, so build variants with another application id send
        // their own value.
        map["e"] = AppUtils.getAppPackageName()
        addDisposable(EasyHttp.post("u/user/sign/query_alipay_sign_app.do").upJson(JSON.toJSONString(map))
            .execute(object :
                CallBackProxy<ApiResult<AlipayModel>, AlipayModel>(requestCallBack) {}))

    }

    /**
     * No user id or item id goes into this body; it holds only the fixed "1", the version name and
     * the package name.
     */
    fun bind_query_alipay_sign(requestCallBack: ProgressDialogCallBack<AlipayModel>) {
        val map = JSONObject()
        map["a"] = "1"
        map["b"] = AppUtils.getAppVersionName()
        map["c"] = AppUtils.getAppPackageName()
        addDisposable(EasyHttp.post("u/user/user_alipay/query_alipay_sign.do").upJson(JSON.toJSONString(map)).execute(object :
            CallBackProxy<ApiResult<AlipayModel>, AlipayModel>(requestCallBack) {}))
    }
}
