package com.mitara.pro.adapter;

import android.content.Context;

import com.mitara.pro.bean.GiftsBean;

/**
 * The gift grid of the chat's gift panel; it works like the call's {@link GratuityAdapter}.
 */
public class ChatGiftAdapter extends GratuityAdapter {

    public ChatGiftAdapter(Context context, OnItemClickListener<GiftsBean> listener) {
        super(context, listener);
    }
}
