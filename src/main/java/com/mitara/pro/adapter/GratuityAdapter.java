/*
 * Binds gifts into a PageView grid. BasePageAdapter inflates item_gift through getLayoutId, wraps
 * the view in a GiftHolder, and calls convert for each gift. convert shows the gift's picture,
 * name and price, frames the cell according to the gift's select flag, and sets a click that
 * reports the gift to the listener.
 */
package com.mitara.pro.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ckr.pageview.adapter.BasePageAdapter;
import com.mitara.pro.R;
import com.mitara.pro.bean.GiftsBean;

/**
 * The gift grid of a PageView: picture, name and price of each gift, the selected one framed.
 * A tap hands the gift and its index in the list given to updateAll to the listener.
 */
public class GratuityAdapter extends BasePageAdapter<GiftsBean, GratuityAdapter.GiftHolder> {
    /**
     * This may be null, in which case taps are ignored.
     */
    private final OnItemClickListener<GiftsBean> listener;

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item, int adjustedPosition, T adjustedItem);
    }

    public GratuityAdapter(Context context, OnItemClickListener<GiftsBean> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_gift;
    }

    @Override
    protected GiftHolder getViewHolder(View itemView, int viewType) {
        return new GiftHolder(itemView);
    }

    @Override
    protected void convert(GiftHolder holder, int position, GiftsBean item) {
        // The placeholder image shows until the thumbnail has loaded.
        Glide.with(mContext).load(item.getThumbPic()).placeholder(R.mipmap.pic_home_zhanweixiaoremen).into(holder.ivGift);
        holder.tvName.setText(item.getGiftName());
        // For example, a price of 20 shows as "20钻".
        holder.tvPrice.setText(item.getPrice() + "钻");
        // The frame follows item.getSelect() at bind time, so a change of selection shows only
        // after the cell is bound again.
        holder.itemView.setBackgroundResource(item.getSelect() ? R.drawable.setting_price_stroke_select : R.drawable.setting_price_stroke_normal);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Both position and item pairs receive the same index and gift, so the listener
                // sees no difference between them.
                listener.onItemClick(position, item, position, item);
            }
        });
    }

    public static class GiftHolder extends RecyclerView.ViewHolder {
        /**
         * The views are found once per holder and reused on each bind.
         */
        final ImageView ivGift;
        final TextView tvName;
        final TextView tvPrice;

        public GiftHolder(View itemView) {
            super(itemView);
            ivGift = itemView.findViewById(R.id.iv_gift);
            tvName = itemView.findViewById(R.id.tv_gift_name);
            tvPrice = itemView.findViewById(R.id.tv_gift_price);
        }
    }
}
