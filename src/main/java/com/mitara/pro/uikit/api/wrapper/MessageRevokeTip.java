package com.mitara.pro.uikit.api.wrapper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.uikit.preference.NIMCache;

public class MessageRevokeTip {

    /**
     * The tip that replaces a revoked message: who revoked it, seen from this account.
     */
    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        String account = TextUtils.isEmpty(revokeAccount) ? item.getFromAccount() : revokeAccount;
        if (account != null && account.equals(NIMCache.getAccount())) {
            return "你撤回了一条消息";
        }
        return "对方撤回了一条消息";
    }
}
