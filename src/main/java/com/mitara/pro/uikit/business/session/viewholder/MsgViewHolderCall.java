/*
 * Renders a call-record message as one line of text in the text-message layout. The line is a
 * label chosen from the attachment's call type, a space, then the attachment's content. The
 * background depends on whether the message was received or sent.
 */
package com.mitara.pro.uikit.business.session.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitara.pro.R;
import com.mitara.pro.uikit.business.session.extension.CallAttachment;

/**
 * A call record: its kind and what happened ("已取消", the call's length, ...).
 */
public class MsgViewHolderCall extends MsgViewHolderBase {

    public MsgViewHolderCall(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void bindContentView() {
        CallAttachment attachment = (CallAttachment) message.getAttachment();
        // Types 1 and 2 pick the two labels. Any other value gives an empty label, so the line
        // then starts with a space.
        String kind = attachment.getCall_type() == 1 ? "视频通话" : attachment.getCall_type() == 2 ? "语音通话" : "";
        TextView textView = itemView.findViewById(R.id.message_item_text);
        textView.setText(kind + " " + attachment.getContent());
        textView.setBackgroundResource(isReceivedMessage() ? R.color.nim_message_left_bg : R.color.nim_message_right_bg);
    }
}
