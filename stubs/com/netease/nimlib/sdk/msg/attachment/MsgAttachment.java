// Stand-in for the NetEase IM (Yunxin) SDK's message attachment: what a custom or file message carries,
// sent as the JSON that toJson gives.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
