package com.mitara.pro.uikit.api.wrapper;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Gives the IM SDK the users' names for its notifications, from the IM user profiles.
 */
public class NimUserInfoProvider implements UserInfoProvider {

    public NimUserInfoProvider(Context context) {
    }

    @Override
    public UserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        // null lets the SDK use the sender's nickname
        return null;
    }

    @Override
    public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
        // null lets the SDK use the app icon
        return null;
    }
}
