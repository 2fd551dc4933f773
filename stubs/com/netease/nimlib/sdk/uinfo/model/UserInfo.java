// Stand-in for the NetEase IM (Yunxin) SDK's user info (what a UserInfoProvider answers).
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
