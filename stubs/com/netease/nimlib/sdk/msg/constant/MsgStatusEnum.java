// Stand-in for the NetEase IM (Yunxin) SDK's message states.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail,
    read,
    unread
}
