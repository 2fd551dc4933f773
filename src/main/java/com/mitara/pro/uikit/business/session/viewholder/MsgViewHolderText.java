/*
 * Fills the plain text layout for a message. Text and tip messages show their own content; every
 * other type shows the digest that SessionHelper builds for it.
 */
package com.mitara.pro.uikit.business.session.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.mitara.pro.R;
import com.mitara.pro.uikit.SessionHelper;

/**
 * Text and tip messages, and the digest of any message without a view of its own.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    public MsgViewHolderText(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void bindContentView() {
        TextView textView = itemView.findViewById(R.id.message_item_text);
        MsgTypeEnum type = message.getMsgType();
        textView.setText(type == MsgTypeEnum.text || type == MsgTypeEnum.tip ? message.getContent() : SessionHelper.getMsgDigest(message));
        // Tips get their own background whatever their direction. Everything else is coloured by
        // whether it was received.
        if (type == MsgTypeEnum.tip) {
            textView.setBackgroundResource(R.color.nim_message_tip_bg);
        } else {
            textView.setBackgroundResource(isReceivedMessage() ? R.color.nim_message_left_bg : R.color.nim_message_right_bg);
        }
    }
}
