/*
 * Wraps the server calls for a user's videos and images: adding or deleting a video, setting a
 * cover image, batch inserting or deleting images, and listing videos or images. Each call builds
 * a JSONObject with single-letter keys, turns it into a JSON body with fastjson and posts it
 * through EasyHttp. An anonymous CallBackProxy subclass unwraps the ApiResult envelope, so the
 * caller's callback receives only the data part.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.AnchorResBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.model.ApiResult

class AnchorResPresenter : BasePresenter() {

    override fun cancelRequest() {
        this.clearDisposable()
    }

    /**
     * Sends the stored user id as "a" and the video URL as "b", and passes the response straight
     * to the given callback.
     */
    fun add_video(videoUrl: String, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = videoUrl
        // The anonymous subclass keeps the generic arguments of CallBackProxy in its superclass
        // signature, so the response type can be read through reflection.
        EasyHttp.post("u/video/opr/add_video.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    fun delete_video(videoId: Long, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = videoId
        EasyHttp.post("u/user/video/delete.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    /**
     * Here the image id goes under "a" and the user id under "b", the reverse of the key order in
     * add_video.
     */
    fun set_cover_image(id:Long,requestCallBack: ProgressDialogCallBack<Any>){
        val map = JSONObject()
        map["a"] = id
        map["b"] = PreferenceHelper.userIdStr()
        EasyHttp.post("u/user/image/set_cover_image.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    fun delete_batch(list: List<Long>, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        // fastjson writes the list as a JSON array, so ids 3 and 7 are sent as {"a":[3,7]}, and an
        // empty list is sent as [].
        map["a"] = list
        EasyHttp.post("u/user/image/delete_batch.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    fun query_user_video(requestCallBack: ProgressDialogCallBack<List<AnchorResBean>>) {
        // No JSON body is uploaded, and the only input is the callback, which gets a
        // List<AnchorResBean>.
        EasyHttp.post("u/user/video/query_user_video.do")
                .execute(object : CallBackProxy<ApiResult<List<AnchorResBean>>, List<AnchorResBean>>(requestCallBack) {})
    }


    fun insert_batch(list: List<String>, requestCallBack: ProgressDialogCallBack<Any>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userIdStr()
        map["b"] = list
        EasyHttp.post("u/opr/image/insert_batch.do").upJson(JSON.toJSONString(map))
                .execute(object : CallBackProxy<ApiResult<Any>, Any>(requestCallBack) {})
    }

    fun query_images(requestCallBack: ProgressDialogCallBack<List<AnchorResBean>>) {
        EasyHttp.post("u/user/image/query_images.do")
                .execute(object : CallBackProxy<ApiResult<List<AnchorResBean>>, List<AnchorResBean>>(requestCallBack) {})
    }
}
