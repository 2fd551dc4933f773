/*
 * Wraps the account endpoints as POST calls. Each method builds an optional JSON body with
 * single-letter keys, posts it through EasyHttp and hands the decoded payload to the caller's
 * callback through a CallBackProxy. Results arrive only through those callbacks: no method returns
 * data, and the class keeps no state of its own beyond what it passes to addDisposable. Most
 * requests are handed to addDisposable, and cancelRequest calls clearDisposable.
 */
package com.mitara.pro.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.AuthAuditBean
import com.mitara.pro.bean.UserAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

/**
 * Left open so VersionPresenter can inherit every account call along with this cancelRequest.
 */
open class UserInfoPresenter : BasePresenter() {
    fun query_audit_status(requestCallBack: SimpleCallBack<UserAuditBean>) {
        // The handle returned by execute goes to addDisposable. The empty anonymous CallBackProxy
        // subclass keeps ApiResult<UserAuditBean> visible to reflection, so the response can be
        // parsed into the wrapper and its payload passed on.
        addDisposable(
            EasyHttp.post("u/user_info/query_audit_status.do")
                .execute(object :
                    CallBackProxy<ApiResult<UserAuditBean>, UserAuditBean>(requestCallBack) {})
        )
    }

    fun query_auth_audit_status(requestCallBack: SimpleCallBack<AuthAuditBean>) {
        addDisposable(
            EasyHttp.post("u/user/video/query_auth_audit_status.do")
                .execute(object :
                    CallBackProxy<ApiResult<AuthAuditBean>, AuthAuditBean>(requestCallBack) {})
        )
    }

    /**
     * Uses the same endpoint as the SimpleCallBack overload further down. Kotlin picks between the
     * two by the declared type of the callback argument.
     */
    fun query_user_center(requestCallBack: ProgressDialogCallBack<UserInfoBean>) {
        addDisposable(
            EasyHttp.post("u/user/query_user_center.do")
                .execute(object :
                    CallBackProxy<ApiResult<UserInfoBean>, UserInfoBean>(requestCallBack) {})
        )
    }


    fun set_up_status(state: Int, requestCallBack: SimpleCallBack<Any>) {
        val map = JSONObject()
        // Key a carries the user id stored in PreferenceHelper at the moment of the call, not a
        // parameter.
        map["a"] = PreferenceHelper.userId()
        map["b"] = state
        addDisposable(
            EasyHttp.post("u/user/set_up_status.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
        )

    }

    fun update_password(
        id: Long,
        password: String?,
        requestCallBack: SimpleCallBack<Any>
    ) {
        val map = JSONObject()
        // Unlike the other writes here, the id comes from the caller rather than from
        // PreferenceHelper.userId().
        map["a"] = id
        map["b"] = password
        addDisposable(
            EasyHttp.post("u/opr/update_password.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
        )
    }

    fun upload_auth_audit_info(
        portrait: String?,
        videoUrl: String?,
        requestCallBack: SimpleCallBack<Any>
    ) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userId()
        map["b"] = portrait
        map["c"] = videoUrl
        addDisposable(
            EasyHttp.post("u/opr/upload_auth_audit_info.do")
                .upJson(JSON.toJSONString(map))
                .execute(object :
                    CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
        )
    }

    fun user_info_update(
        nickName: String?,
        portrait: String?,
        birthDate: String?,
        sex: Int?,
        intro: String?,
        requestCallBack: SimpleCallBack<Any>
    ) {

        val map = JSONObject()
        map["a"] = PreferenceHelper.userId()
        // Each optional text field is added only when it is non-null and non-empty. For example,
        // nickName "" with sex 0 and the rest null produces a body holding only keys a and e.
        if (nickName != null && !TextUtils.isEmpty(nickName)) {
            map["b"] = nickName
        }
        if (portrait != null && !TextUtils.isEmpty(portrait)) {
            map["c"] = portrait
        }
        if (birthDate != null && !TextUtils.isEmpty(birthDate)) {
            map["d"] = birthDate
        }
        // sex is checked only for null, so 0 is still sent.
        if (sex != null) {
            map["e"] = sex
        }
        if (intro != null && !TextUtils.isEmpty(intro)) {
            map["f"] = intro
        }
        addDisposable(
            EasyHttp.post("u/user_info/update.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
        )
    }

    fun written_off(requestCallBack: SimpleCallBack<Any>) {
        // The handle from execute is not passed to addDisposable here.
        EasyHttp.post("u/user/cancel_account.do")
            .execute(
                object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}
            )
    }

    fun query_user_center(requestCallBack: SimpleCallBack<UserInfoBean>) {
        addDisposable(
            EasyHttp.post("u/user/query_user_center.do")
                .execute(object :
                    CallBackProxy<ApiResult<UserInfoBean>, UserInfoBean>(requestCallBack) {})
        )
    }

    /**
     * Of the requests above, only those handed to addDisposable are linked to this call.
     */
    override fun cancelRequest() {
        clearDisposable()
    }
}
