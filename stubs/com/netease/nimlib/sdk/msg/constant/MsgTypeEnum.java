// Stand-in for the NetEase IM (Yunxin) SDK's message types.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    image,
    audio,
    video,
    location,
    file,
    tip,
    custom
}
