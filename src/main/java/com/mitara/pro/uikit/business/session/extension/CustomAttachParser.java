/*
 * Turns the JSON envelope of a custom message into a CallAttachment or a GiftAttachment, and
 * builds that same envelope through packData when those attachments serialize.
 */
package com.mitara.pro.uikit.business.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Reads the app's custom attachments: {"type": 1 call | 2 gift, "data": {...}}.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            JSONObject data = object.getJSONObject("data");
            // A missing data object, an unknown or missing type (a missing type reads as 0 and
            // falls to default) and any parse exception all yield null rather than an error.
            if (data == null) {
                return null;
            }
            switch (object.getIntValue("type")) {
                case CallAttachment.TYPE:
                    CallAttachment call = new CallAttachment();
                    call.fromJson(data);
                    return call;
                case GiftAttachment.TYPE:
                    GiftAttachment gift = new GiftAttachment();
                    gift.fromJson(data);
                    return gift;
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String packData(int type, JSONObject data) {
        // Example: packData(2, {"gift_number": 3}) gives {"type":2,"data":{"gift_number":3}}.
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("data", data);
        return object.toJSONString();
    }
}
