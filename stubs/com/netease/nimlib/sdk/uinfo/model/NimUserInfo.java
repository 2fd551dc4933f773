// Stand-in for the NetEase IM (Yunxin) SDK's user profile kept on the IM server (name and avatar).
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
