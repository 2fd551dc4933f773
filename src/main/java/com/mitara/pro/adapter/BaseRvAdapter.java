/*
 * A base RecyclerView adapter over a list held by reference. onBindViewHolder looks up the item at
 * the position and hands the holder, item and position to the subclass's onBindData, and
 * getItemCount reports the list's size.
 */
package com.mitara.pro.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses create the holders and bind one item in
 * onBindData.
 */
public abstract class BaseRvAdapter<T, VH extends BaseRvAdapter.BaseRvViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * The list is not copied, so changes to the caller's list appear once the adapter is notified.
     */
    protected List<T> datas;

    public BaseRvAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    protected abstract void onBindData(VH holder, T data, int position);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The position must be inside the list, since getItemCount bounds it by the same list.
        onBindData(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return datas == null ? 0 : datas.size();
    }

    public static class BaseRvViewHolder extends RecyclerView.ViewHolder {
        public BaseRvViewHolder(View itemView) {
            super(itemView);
        }
    }
}
