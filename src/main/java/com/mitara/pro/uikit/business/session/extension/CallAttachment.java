/*
 * Holds a call record's call type, message type and text, and turns them to and from the JSON body
 * that CustomAttachParser wraps and unwraps under TYPE.
 */
package com.mitara.pro.uikit.business.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A call record in the chat: its type (1 video, 2 voice), what happened (msg_type) and the text
 * shown.
 */
public class CallAttachment implements MsgAttachment {

    /**
     * Must differ from GiftAttachment.TYPE, because the parser switches on it.
     */
    public static final int TYPE = 1;

    private int call_type;
    private String content;
    private int msg_type;

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    void fromJson(JSONObject data) {
        // Missing ints read as 0 and missing strings as null.
        call_type = data.getIntValue("call_type");
        content = data.getString("content");
        msg_type = data.getIntValue("msg_type");
    }

    @Override
    public String toJson(boolean send) {
        // Produces {"type": 1, "data": {...}} through packData, which parse reads back into a
        // CallAttachment.
        JSONObject data = new JSONObject();
        data.put("call_type", call_type);
        data.put("content", content);
        data.put("msg_type", msg_type);
        return CustomAttachParser.packData(TYPE, data);
    }
}
