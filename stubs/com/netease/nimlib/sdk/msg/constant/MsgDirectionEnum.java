// Stand-in for the NetEase IM (Yunxin) SDK's message direction (Out = sent by this account).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
