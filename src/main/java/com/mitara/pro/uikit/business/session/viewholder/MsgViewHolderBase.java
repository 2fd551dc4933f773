package com.mitara.pro.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.R;
import com.mitara.pro.uikit.api.model.session.SessionEventListener;
import com.mitara.pro.uikit.impl.NimUIKitImpl;

/**
 * A row of the chat list: the sender's avatar (received messages), the message's own view and a
 * read mark (sent messages). Subclasses have a (View) constructor, so the list can make them from
 * their class; the view given is an inflated nim_message_item.
 */
public abstract class MsgViewHolderBase extends RecyclerView.ViewHolder {

    protected final Context context;

    protected IMMessage message;

    private final View avatar;

    private final View readLabel;

    public MsgViewHolderBase(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        avatar = itemView.findViewById(R.id.message_item_avatar);
        readLabel = itemView.findViewById(R.id.message_item_read);
        ViewGroup body = itemView.findViewById(R.id.message_item_body);
        LayoutInflater.from(context).inflate(getContentResId(), body, true);
        avatar.setOnClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarClicked(context, message);
            }
        });
        avatar.setOnLongClickListener(v -> {
            SessionEventListener listener = NimUIKitImpl.getSessionListener();
            if (listener != null) {
                listener.onAvatarLongClicked(context, message);
            }
            return true;
        });
    }

    protected abstract int getContentResId();

    protected abstract void bindContentView();

    /**
     * @param showRead whether this sent message carries the "read" mark
     */
    public void bind(IMMessage message, boolean showRead) {
        this.message = message;
        boolean tip = message.getMsgType() == MsgTypeEnum.tip;
        boolean out = message.getDirect() == MsgDirectionEnum.Out;
        ((LinearLayout) itemView).setGravity(tip ? Gravity.CENTER_HORIZONTAL : out ? Gravity.END : Gravity.START);
        avatar.setVisibility(tip || out ? View.GONE : View.VISIBLE);
        readLabel.setVisibility(showRead ? View.VISIBLE : View.GONE);
        bindContentView();
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }
}
