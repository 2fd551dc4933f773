/*
 * Shows a picture message in an ImageView capped on both sides by getImageMaxEdge. Glide loads the
 * attachment's local file when it has one and its remote URL otherwise, showing the tip colour as
 * placeholder.
 */
package com.mitara.pro.uikit.business.session.viewholder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.mitara.pro.R;

/**
 * Picture messages, shown no larger than getImageMaxEdge().
 */
public class MsgViewHolderThumbBase extends MsgViewHolderBase {

    public MsgViewHolderThumbBase(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The longest side of a picture in the chat: about half the screen's width.
     */
    public static int getImageMaxEdge() {
        // Uses the system display width: 1080 pixels gives 165/320 × 1080 = 556.875, truncated to
        // 556.
        return (int) (165.0 / 320.0 * Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_thumb;
    }

    @Override
    protected void bindContentView() {
        ImageView imageView = itemView.findViewById(R.id.message_item_thumb);
        imageView.setMaxWidth(getImageMaxEdge());
        imageView.setMaxHeight(getImageMaxEdge());
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        // A non-empty local path wins over the URL; a missing attachment gives a null path.
        String path = attachment == null ? null : !TextUtils.isEmpty(attachment.getPath()) ? attachment.getPath() : attachment.getUrl();
        Glide.with(context).load(path).placeholder(R.color.nim_message_tip_bg).into(imageView);
    }
}
