/*
 * Binds and removes the JPush alias for the signed-in user. filterPwd schedules the binding and
 * loginOut removes it. Both methods do nothing when PreferenceHelper reports no login, and both
 * pass the numeric user id as the JPush sequence number.
 */
package com.mitara.pro.utils

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.faceunity.nama.utils.ThreadHelper
import com.mitara.pro.base.BaseApplication
import com.mitara.pro.helper.PreferenceHelper

class PushUtils {

    companion object {
        val instance: PushUtils = Holder.INSTANCE
    }

    object Holder {
        val INSTANCE = PushUtils()
    }

    //删除用户ID别名
    fun deletePush() {
        if (PreferenceHelper.isLogin()) {
            // PreferenceHelper.userId() must parse as an Int for toInt() here.
            JPushInterface.deleteAlias(
                BaseApplication.instance.applicationContext,
                PreferenceHelper.userId().toInt()
            )
        }
    }

    //绑定用户 别名为IM账号，5秒后执行
    fun jPushSetAlias() {
        if (PreferenceHelper.isLogin()) {
            // Runs after 5000 ms, when the IM login (3000 ms after login) has stored the account.
            ThreadHelper.getInstance().postDelayed(Runnable {
                // The IM account is read when the task runs, not when it is scheduled. If it is
                // still empty, no alias is set and nothing retries.
                val imAccount = PreferenceHelper.imAccount()
                if (!TextUtils.isEmpty(imAccount)) {
                    JPushInterface.setAlias(
                        BaseApplication.instance.applicationContext,
                        PreferenceHelper.userId().toInt(), imAccount
                    )
                }
            }, 5 * 1000)
        }
    }
}
