/*
 * Reads and writes the signed-in user's state in the default SPUtils store under SpConfig keys. A
 * stored user id of 0 means logged out: isLogin checks for it, and userIdStr turns it into an
 * empty string. String getters default to empty, and online, user_type and accountState default to
 * 1 when never written.
 */
package com.mitara.pro.helper

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.mivalio.common.constants.SpConfig

object PreferenceHelper {

    fun isLogin(): Boolean {
        return SPUtils.getInstance().getLong(SpConfig.USERID, 0) != 0L
    }

    fun userId(): Long {
        return SPUtils.getInstance().getLong(SpConfig.USERID, 0)
    }
    fun userIdStr(): String {
        val userId = SPUtils.getInstance().getLong(SpConfig.USERID, 0)
        return if (userId == 0L) "" else userId.toString()
    }

    fun nickname(): String {
        return SPUtils.getInstance().getString(SpConfig.NICKNAME, "")
    }

    fun avatar(): String {
        return SPUtils.getInstance().getString(SpConfig.AVATAR, "")
    }

    fun session(): String {
        return SPUtils.getInstance().getString(SpConfig.SESSION, "")
    }

    fun imAccount(): String {
        return SPUtils.getInstance().getString(SpConfig.KEY_USER_ACCOUNT, "")
    }

    /**
     * IM counts as logged in only when both account and token are non-empty.
     */
    fun isLoginIm(): Boolean {
        val account = imAccount()
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(SPUtils.getInstance().getString(SpConfig.KEY_USER_TOKEN, ""))
    }
    /**
     * Writes both keys together so that isLoginIm sees a matching account and token pair;
     * IMLoingHelper calls this after a successful login.
     */
    fun saveImInfo(account: String?, token: String?) {
        SPUtils.getInstance().put(SpConfig.KEY_USER_ACCOUNT, account)
        SPUtils.getInstance().put(SpConfig.KEY_USER_TOKEN, token)
    }
    fun online(): Int {
        return SPUtils.getInstance().getInt(SpConfig.ONLINE, 1);
    }

    fun user_type(): Int {
        return SPUtils.getInstance().getInt(SpConfig.USER_TYPE, 1);
    }

    fun accountState(): Int {
        return SPUtils.getInstance().getInt(SpConfig.USER_STATUS, 1);
    }

}
