package com.mitara.pro.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How a chat screen looks and behaves. Passed to the chat screen as an intent extra, so it is
 * Serializable.
 */
public class SessionCustomization implements Serializable {

    /**
     * Background colour of the chat screen; 0 keeps the layout's.
     */
    public int backgroundColor;

    /**
     * The actions of the input panel's "+" panel.
     */
    public ArrayList<BaseAction> actions;

    public boolean withSticker;

    public String getMessageDigest(IMMessage message) {
        return message == null ? "" : message.getContent();
    }

    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public MsgAttachment createStickerAttachment(String category, String item) {
        return null;
    }
}
