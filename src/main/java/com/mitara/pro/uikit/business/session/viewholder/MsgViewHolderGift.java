/*
 * Renders a gift message as a line of text and the gift's picture, which Glide fetches from the
 * attachment's URL. The text names the gift and its count, prefixed by whether this side received
 * or sent it.
 */
package com.mitara.pro.uikit.business.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mitara.pro.R;
import com.mitara.pro.uikit.business.session.extension.GiftAttachment;

/**
 * A gift: its picture, name and number.
 */
public class MsgViewHolderGift extends MsgViewHolderBase {

    public MsgViewHolderGift(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_gift;
    }

    @Override
    protected void bindContentView() {
        GiftAttachment attachment = (GiftAttachment) message.getAttachment();
        TextView textView = itemView.findViewById(R.id.message_item_gift_text);
        // For example, a received gift named Rose with number 3 reads "收到 Rose x3"; a sent one
        // starts with "送出 " instead.
        textView.setText((isReceivedMessage() ? "收到 " : "送出 ") + attachment.getGift_name() + " x" + attachment.getGift_number());
        ImageView imageView = itemView.findViewById(R.id.message_item_gift_image);
        Glide.with(context).load(attachment.getGift_url()).into(imageView);
    }
}
