package com.mitara.pro.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoHelper {

    /**
     * A user's IM account is the user's id written in digits (the server's yunxinId); the official
     * accounts (sys001, sys002) and any other name have no user id.
     *
     * @return the user id, or 0 when the account names no user
     */
    public static long getUserId(String account) {
        if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
            return 0;
        }
        try {
            return Long.parseLong(account);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name shown for an account: its IM nickname, else the account itself.
     */
    public static String getUserTitleName(String account) {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
            return userInfo.getName();
        }
        return account;
    }
}
