/*
 * Sends follow requests for the signed-in user: following, unfollowing, and paging through the
 * user's fans or the people they follow. Each method fills a fastjson JSONObject with
 * single-letter keys, posts it as a JSON body through EasyHttp, and passes the subscription to
 * addDisposable so cancelRequest can clear pending calls. Results arrive through a CallBackProxy,
 * which takes the ApiResult envelope and hands the data to the caller's ProgressDialogCallBack.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.AppUtils
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.FollowBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class FollowPresenter: BasePresenter() {

    override fun cancelRequest(){
        clearDisposable()
    }

    /**
     * Key a is the current user id as a string and key b is the target. A null target is left out
     * of the serialized body.
     */
    fun add_follow(targetUserId:Long?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = targetUserId
        addDisposable(
            EasyHttp.post("u/user/follow/add_follow.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>,Any>(requestCallBack) {})
        )
    }

    fun cancel_follow(targetUserId:Long?, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = targetUserId
        addDisposable(
            EasyHttp.post("u/user/follow/cancel_follow.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>,Any>(requestCallBack) {})
        )
    }

    /**
     * Both list queries send the same seven keys: page number, a fixed page size of 10, the
     * numeric user id, the constant "1", the channel, the installed app version name and the
     * package name. Only the endpoint and the callback differ.
     */
    fun query_user_fan(pageNum:Int, requestCallBack: ProgressDialogCallBack<List<FollowBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = PreferenceHelper.userId()
        map["d"] = "1"
        map["e"] = SPConfig.CHANNEL
        map["f"] = AppUtils.getAppVersionName()
        map["g"] = "com.mitara.pro"
        addDisposable(
            EasyHttp.post("u/user/follow/query_user_fan.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<List<FollowBean>>,List<FollowBean>>(requestCallBack) {})
        )
    }

    /**
     * Unlike the other calls here, this one posts under u/user/index rather than u/user/follow, so
     * a change to the follow endpoints must be checked against both paths.
     */
    fun query_user_follow(pageNum:Int, requestCallBack: ProgressDialogCallBack<List<FollowBean>>) {
        val map = JSONObject()
        map["a"] = pageNum
        map["b"] = 10
        map["c"] = PreferenceHelper.userId()
        map["d"] = "1"
        map["e"] = SPConfig.CHANNEL
        map["f"] = AppUtils.getAppVersionName()
        map["g"] = "com.mitara.pro"
        addDisposable(
            EasyHttp.post("u/user/index/query_user_follow.do")
                .upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<List<FollowBean>>,List<FollowBean>>(requestCallBack) {})
        )
    }

}
