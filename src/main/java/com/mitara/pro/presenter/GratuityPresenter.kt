/*
 * Handles sending a tip or gift, reading the user's account info, and loading the gift list. The
 * first two use a CallBackProxy, which takes the ApiResult envelope and hands only its data to the
 * caller. The gift list instead hands the whole CacheResult to the callback, with its own timeout,
 * retry and cache settings. Every request goes through addDisposable, so cancelRequest can clear
 * any that are still pending.
 */
package com.mitara.pro.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.AccountInfoBean
import com.mitara.pro.bean.GiftsBean
import com.mitara.pro.bean.SendGratuityBean
import com.mitara.pro.helper.PreferenceHelper
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.cache.model.CacheMode
import com.zhouyou.http.cache.model.CacheResult
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.model.ApiResult

class GratuityPresenter: BasePresenter() {

    override fun cancelRequest(){
        clearDisposable()
    }
    /**
     * 打赏：orderId 为空时不上传
     */
    fun gratuity(targetUserId:String?, orderId:String?, amount: Int, giftId:Int, giftType:Int, requestCallBack: SimpleCallBack<SendGratuityBean>) {
        val map = JSONObject()
        map["a"] = PreferenceHelper.userId()
        map["b"] = targetUserId
        // Only a null orderId is skipped; any non-null value is sent under key c. The amount and
        // the gift id and type always follow as d, e and f.
        if(orderId!=null){
            map["c"] = orderId
        }
        map["d"] = amount
        map["e"] = giftId
        map["f"] = giftType
        addDisposable(
            EasyHttp.post("o/gratuity.do")
                .upJson(JSON.toJSONString(map))
                .execute(
                    object : CallBackProxy<ApiResult<SendGratuityBean>, SendGratuityBean>(requestCallBack) {})
        )
    }

    /**
     * Posts with no body, so whatever identifies the user must come from outside this method.
     */
    fun query_account_info(requestCallBack: SimpleCallBack<AccountInfoBean>) {
        addDisposable(
            EasyHttp.post("u/user/account/query_account_info.do")
                .execute(
                    object : CallBackProxy<ApiResult<AccountInfoBean>, AccountInfoBean>(requestCallBack) {})
        )
    }

    /**
     * The callback gets the CacheResult wrapper itself, not an unwrapped list. The read timeout is
     * 30 * 1000 = 30000 ms, and a timed-out request is retried up to 3 times.
     */
    fun gratuity_list(requestCallBack: SimpleCallBack<CacheResult<List<GiftsBean>>>) {
        addDisposable(
                EasyHttp.post("o/gratuity/list.do")
                .readTimeOut((30 * 1000).toLong())//局部定义读超时
                .cacheMode(CacheMode.NO_CACHE)
                .cacheKey("gratuity")
                .retryCount(3)//超时重试的次数
                .cacheTime(2 * 60 * 60)
                .cacheDiskConverter(SerializableDiskConverter())
                .timeStamp(true)
                        .execute(requestCallBack)
        )
    }

}
