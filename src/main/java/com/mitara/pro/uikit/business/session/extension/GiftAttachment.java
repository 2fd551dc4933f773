/*
 * Holds a gift message's text, name, url and svg strings and its count. It converts them to and
 * from the data object inside the envelope built by CustomAttachParser.packData, tagged with TYPE
 * so that the parser returns this class.
 */
package com.mitara.pro.uikit.business.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A gift sent in the chat.
 */
public class GiftAttachment implements MsgAttachment {

    /**
     * The parser maps type 2 back to this class, so it must not clash with CallAttachment.TYPE.
     */
    public static final int TYPE = 2;

    private String content;
    private String gift_name;
    private String gift_url;
    private String gift_svg;
    private int gift_number;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public String getGift_svg() {
        return gift_svg;
    }

    public void setGift_svg(String gift_svg) {
        this.gift_svg = gift_svg;
    }

    public int getGift_number() {
        return gift_number;
    }

    public void setGift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    void fromJson(JSONObject data) {
        content = data.getString("content");
        gift_name = data.getString("gift_name");
        gift_url = data.getString("gift_url");
        gift_svg = data.getString("gift_svg");
        // A missing gift_number reads as 0; missing strings stay null.
        gift_number = data.getIntValue("gift_number");
    }

    @Override
    public String toJson(boolean send) {
        // The keys written here must match those read in fromJson, or a round trip through the
        // parser loses those values.
        JSONObject data = new JSONObject();
        data.put("content", content);
        data.put("gift_name", gift_name);
        data.put("gift_url", gift_url);
        data.put("gift_svg", gift_svg);
        data.put("gift_number", gift_number);
        return CustomAttachParser.packData(TYPE, data);
    }
}
