/*
 * Builds JSON bodies for paged user-list queries and a user search, and posts each one with
 * EasyHttp. Every result comes back through the caller's ProgressDialogCallBack, wrapped in a
 * CallBackProxy that takes the list out of the ApiResult envelope. The Disposable that execute
 * returns goes to addDisposable, and cancelRequest clears these through the base class. The class
 * keeps no state of its own, so the methods can be called in any order.
 */
package com.mitara.pro.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.bean.comm.BaseUserInfoAbstract
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class IndexPresenter : BasePresenter() {

    /**
     * Only the requests this presenter started through addDisposable are affected; callers are not
     * told separately that they were dropped.
     */
    override fun cancelRequest() {
        clearDisposable()
    }

    /**
     * pageNum and pageSize pass through unchecked, and the user type is read from PreferenceHelper
     * at call time, so a change to the stored type takes effect on the next call.
     */
    fun query_user_custom(pageNum: Int, pageSize: Int, tabId: Int, requestCallBack: ProgressDialogCallBack<MutableList<DynamicBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = pageSize
        map["c"] = tabId
        map["d"] = PreferenceHelper.user_type()
        map["e"] = "1"
        map["f"] = SPConfig.CHANNEL
        map["g"] = AppUtils.getAppVersionName()
        // The package name is a fixed string here, whereas PayPresenter reads it at runtime with
        // getAppPackageName.
        map["h"] = "com.mitara.pro"

        // The empty anonymous subclass records the ApiResult<MutableList<DynamicBean>> type
        // arguments in its superclass signature, where the proxy can read them at runtime to parse
        // the response.
        addDisposable<List<DynamicBean>,ApiResult<List<DynamicBean>>>(
            EasyHttp.post("u/user/index/query_user_custom").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<DynamicBean>>, MutableList<DynamicBean>>(requestCallBack) {})
        )
    }

    //关注
    fun query_user_follow(pageNum: Int, pageSize: Int, requestCallBack: ProgressDialogCallBack<MutableList<DynamicBean>>) {
        // The same letter keys carry different values per endpoint: here "c" is the current user
        // id and "d" is "1", while in query_user_custom "c" is the tab and "d" the user type. A
        // map must not be copied between methods.
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = pageSize
        map["c"] = PreferenceHelper.userId()
        map["d"] = "1"
        map["e"] = SPConfig.CHANNEL
        map["f"] = AppUtils.getAppVersionName()
        map["g"] = "com.mitara.pro"

        addDisposable<List<DynamicBean>,ApiResult<List<DynamicBean>>>(
            EasyHttp.post("u/user/index/query_user_follow.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<DynamicBean>>, MutableList<DynamicBean>>(requestCallBack) {})
        )
    }


    /**
     * The page size is fixed at 10, and userType comes from the caller instead of from
     * preferences, so one screen can ask for any type.
     */
    fun query_user_register(pageNum: Int, userType: Int, requestCallBack: ProgressDialogCallBack<MutableList<DynamicBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = userType
        map["d"] = "1"

        map["e"] = SPConfig.CHANNEL
        map["f"] = AppUtils.getAppVersionName()
        map["g"] = "com.mitara.pro"

        addDisposable<List<DynamicBean>,ApiResult<List<DynamicBean>>>(
            EasyHttp.post("u/user/index/query_user_register").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<DynamicBean>>, MutableList<DynamicBean>>(requestCallBack) {})
        )
    }

    /**
     * Same body layout as query_user_register, except that the user type is taken from
     * PreferenceHelper rather than passed in.
     */
    fun query_user_active(pageNum: Int, requestCallBack: ProgressDialogCallBack<MutableList<DynamicBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = PreferenceHelper.user_type()
        map["d"] = "1"

        map["e"] = SPConfig.CHANNEL
        map["f"] = AppUtils.getAppVersionName()
        map["g"] = "com.mitara.pro"

        addDisposable<List<DynamicBean>,ApiResult<List<DynamicBean>>>(
            EasyHttp.post("u/user/index/query_user_active").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<DynamicBean>>, MutableList<DynamicBean>>(requestCallBack) {})
        )
    }


    /**
     * Only the page number and the fixed size of 10 are sent; there is no channel, version or
     * package entry.
     */
    fun query_user_recharge(pageNum: Int, requestCallBack: ProgressDialogCallBack<MutableList<DynamicBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10

        addDisposable<List<DynamicBean>,ApiResult<List<DynamicBean>>>(
            EasyHttp.post("u/user/index/query_user_recharge.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<DynamicBean>>, MutableList<DynamicBean>>(requestCallBack) {})
        )
    }

    fun search_user(pageNum: Int, content: String?, requestCallBack: ProgressDialogCallBack<MutableList<BaseUserInfoAbstract>>) {
        // When content is null or "", no request is made and requestCallBack is never called, so
        // the caller gets neither data nor an error.
        if (TextUtils.isEmpty(content))
            return
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        // Past the check above, content is non-empty and is sent as typed, with no trimming.
        map["c"] = content

        addDisposable<List<BaseUserInfoAbstract>,ApiResult<List<BaseUserInfoAbstract>>>(
            EasyHttp.post("u/user/search_user").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<MutableList<BaseUserInfoAbstract>>, MutableList<BaseUserInfoAbstract>>(requestCallBack) {})
        )
    }
}
