// Stand-in for the NetEase IM (Yunxin) SDK's online status codes.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED,
    KICKOUT,
    KICK_BY_OTHER_CLIENT;

    /** True when the SDK will not log in again by itself: the account was kicked out. */
    public boolean wontAutoLoginForever() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT;
    }
}
