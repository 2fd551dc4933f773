/*
 * Builds the parameter maps sent with HTTP requests, each in a new HashMap. Some builders take the
 * user id as an argument, while search and searchRoomManager read it from PreferenceHelper.
 * Optional values are left out of the map instead of being sent empty or zero.
 */
package com.mitara.pro.http

import android.text.TextUtils
import com.mitara.pro.helper.PreferenceHelper

object HttpRequestParUtils {

    /***
     * 个人信息请求参数
     */
    fun coverPersonal(userId: Long): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        map["userId"] = userId
        return map
    }

    /***
     * 搜索参数、
     */
    fun search(searchData: String?): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        // A zero id from PreferenceHelper is left out, so the map then holds only searchData, or
        // nothing when that is blank too.
        if (PreferenceHelper.userId() != 0L) {
            map["userId"] = PreferenceHelper.userId()
        }
        if (!TextUtils.isEmpty(searchData)) {
            // The !! cannot throw here, because TextUtils.isEmpty returns true for null.
            map["searchData"] = searchData!!
        }
        return map
    }

    /***
     * 权限搜索 params
     */
    fun searchAuth(userId: Long, search: String?): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        map["userId"] = userId
        if (!TextUtils.isEmpty(search)) {
            map["search"] = search!!
        }
        return map
    }

    /***
     * 房间管理搜索 params
     */
    fun searchRoomManager(search: String?): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        if (!TextUtils.isEmpty(search)) {
            map["search"] = search!!
        }
        // Unlike search, userId is added here even when PreferenceHelper returns 0.
        map["userId"] = PreferenceHelper.userId()
        return map
    }

    /***
     * 资源参数，
     *  userId为0时不传, modeType 模式
     */
    fun coverRecource(userId: Long, modeType: Int): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        // For example, userId 0 with modeType 2 gives just {modeType=2}.
        if (userId != 0L) {
            map["userId"] = userId
        }
        map["modeType"] = modeType
        return map
    }

    /***
     * 用户与目标用户参数
     */
    fun coverPersonal(userId: Long, targetUserId: Long): Map<String, @JvmSuppressWildcards Any> {
        val map = HashMap<String, Any>()
        map["userId"] = userId
        map["targetUserId"] = targetUserId
        return map
    }
}
