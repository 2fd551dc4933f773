// Stand-in for the NetEase IM (Yunxin) SDK's MessageBuilder: new outgoing messages from the logged-in
// account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Each builder hands its work to IMMessageImpl.outgoing with a fixed MsgTypeEnum.
 * createEmptyMessage reuses an outgoing text message as the query anchor and overwrites its uuid
 * and time.
 */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return IMMessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return IMMessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.image, "", new ImageAttachment(file, displayName));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        return IMMessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.custom, content, attachment);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return IMMessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.tip, "", null);
    }

    /** An anchor for queryMessageListEx: no message of its own; time 0 = now. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessageImpl anchor = IMMessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.text, "", null);
        anchor.uuid = "";
        anchor.time = time;
        return anchor;
    }
}
