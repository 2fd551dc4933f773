// Stand-in for the NetEase IM (Yunxin) SDK's parser of custom attachments (the JSON of a received custom
// message back into the app's attachment).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
