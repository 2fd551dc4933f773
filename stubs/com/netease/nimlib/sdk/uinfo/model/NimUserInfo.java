// Stand-in for the NetEase IM (Yunxin) SDK's user profile kept on the IM server (name, avatar and the
// extension the app's server writes).
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
    String getExtension();
}
