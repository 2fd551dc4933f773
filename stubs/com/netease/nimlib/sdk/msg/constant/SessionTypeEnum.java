// Stand-in for the NetEase IM (Yunxin) SDK's session types (None = no session).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None,
    P2P
}
