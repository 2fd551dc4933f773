/*
 * Builds JSON POST bodies for a user's profile pages: uploaded videos, images, profile details,
 * the gratuity list and a note update. Each method starts from the map
 * StringHelper.createJsonObject returns for the callback and adds single-letter keys. It then
 * serialises the map with fastjson and posts it through EasyHttp. The stored id from
 * PreferenceHelper fills one of those keys. Every request is passed to addDisposable, so
 * cancelRequest reaches all of them.
 */
package com.mitara.pro.presenter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.GratuityBean
import com.mitara.pro.bean.ProfileBean
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult
import unnamed.StringHelper

class ProfilePresenter : BasePresenter() {

    override fun cancelRequest() {
        clearDisposable()
    }

    /**
     * If no user id is stored, "a" is left out of the body rather than sent empty.
     */
    fun query_user_videos(targetUserId: Long?, requestCallBack: ProgressDialogCallBack<List<ResourcesBean>>) {
        // The body starts from StringHelper's map rather than a bare JSONObject, so the entries
        // below sit beside whatever that call supplies.
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        // TextUtils.isEmpty counts both null and "" as empty, so neither a null nor an empty
        // stored id is sent.
        if (!TextUtils.isEmpty(PreferenceHelper.userIdStr()))
            richParamsJson["a"] = PreferenceHelper.userIdStr()
        richParamsJson["b"] = targetUserId
        val post = EasyHttp.post("u/user/profile/query_user_videos")
        post.upJson(JSON.toJSONString(richParamsJson))
        // The empty object body makes an anonymous CallBackProxy subclass, which keeps
        // ApiResult<List<ResourcesBean>> readable at runtime so the response can be parsed and its
        // data handed to requestCallBack.
        addDisposable(post.execute(object : CallBackProxy<ApiResult<List<ResourcesBean>>, List<ResourcesBean>>(requestCallBack) {}))
    }

    /**
     * This has the same shape as query_user_videos; only the endpoint differs.
     */
    fun query_user_images(targetUserId: Long?, requestCallBack: ProgressDialogCallBack<List<ResourcesBean>>) {
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        if (!TextUtils.isEmpty(PreferenceHelper.userIdStr()))
            richParamsJson["a"] = PreferenceHelper.userIdStr()
        richParamsJson["b"] = targetUserId
        val post = EasyHttp.post("u/user/profile/query_user_images")
        post.upJson(JSON.toJSONString(richParamsJson))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<List<ResourcesBean>>, List<ResourcesBean>>(requestCallBack) {}))
    }

    fun query_user_profile(targetUserId: Long?, requestCallBack: ProgressDialogCallBack<ProfileBean>) {
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        if (!TextUtils.isEmpty(PreferenceHelper.userIdStr()))
            richParamsJson["a"] = PreferenceHelper.userIdStr()
        richParamsJson["b"] = targetUserId
        // Beyond the ids, the profile query also carries the fixed "1", the channel from SPConfig,
        // the installed app's version name and the package name under "c" to "f".
        richParamsJson["c"] = "1"
        richParamsJson["d"] = SPConfig.CHANNEL
        richParamsJson["e"] = AppUtils.getAppVersionName()
        richParamsJson["f"] = "com.mitara.pro"
        val post = EasyHttp.post("u/user/profile/query_user_profile")
        post.upJson(JSON.toJSONString(richParamsJson))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<ProfileBean>, ProfileBean>(requestCallBack) {}))
    }

    fun query_gratuity_list(profileUserId: Long, pageNum: Int, pageSize: Int, requestCallBack: ProgressDialogCallBack<List<GratuityBean>>) {
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        // Here the keys shift: paging takes "a" and "b", so the stored id moves to "c" and the
        // profile owner to "d". For page 2 of size 20, stored id "15" and owner 7, the body holds
        // a=2, b=20, c="15", d=7.
        richParamsJson["a"] = pageNum
        richParamsJson["b"] = pageSize
        if (!TextUtils.isEmpty(PreferenceHelper.userIdStr()))
            richParamsJson["c"] = PreferenceHelper.userIdStr()
        richParamsJson["d"] = profileUserId
        val post = EasyHttp.post("u/user/profile/query_gratuity_list")
        post.upJson(JSON.toJSONString(richParamsJson))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<List<GratuityBean>>, List<GratuityBean>>(requestCallBack) {}))
    }

    /**
     * Unlike the queries, "a" is always set, even when no user id is stored. note is sent as
     * given.
     */
    fun update_note(targetUserId: Long?, note: String?, requestCallBack: ProgressDialogCallBack<Any>) {
        val richParamsJson = StringHelper.createJsonObject(requestCallBack, "requestCallBack")
        richParamsJson["a"] = PreferenceHelper.userIdStr()
        richParamsJson["b"] = targetUserId
        richParamsJson["c"] = note
        val post = EasyHttp.post("u/opr/follow/update_note.do")
        post.upJson(JSON.toJSONString(richParamsJson))
        addDisposable(post.execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {}))
    }

}
