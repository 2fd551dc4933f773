/*
 * Handles the voice-call button in a chat session: unless the click is too fast, it reads the
 * account state and either has CallUtils create an order for the partner's user id with the number
 * 2, or shows the frozen-account toast.
 */
package com.mitara.pro.uikit.business.session.actions

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.netty.CallUtils
import com.mitara.pro.uikit.business.uinfo.UserInfoHelper

class CallVoiceAction() : BaseAction(R.drawable.nim_message_call_voice_selector, R.string.call_voice_chat){

    override fun onClick() {
        if (!FastClickUtil.isFastClick()) {
            // Account states other than 1 or 2 do nothing at all.
            if (PreferenceHelper.accountState() == 1) {
                //1 开启 2 冻结
                val userId = UserInfoHelper.getUserId(container.account)
                CallUtils.getInstance().createOrder(userId, 2)
            } else if (PreferenceHelper.accountState() == 2) {
                ToastUtils.showShort(StringUtils.getString(R.string.tip_account_frozen))
            }

        }
    }
}
