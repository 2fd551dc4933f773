// Stand-in for PageView's BasePageAdapter (com.ckr.pageview.adapter): the RecyclerView adapter that a
// PageView shows; subclasses name the item layout, make the holder and bind each item.
package com.ckr.pageview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context mContext;
    protected final List<T> mTargetData = new ArrayList<>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract VH getViewHolder(View itemView, int viewType);

    protected abstract void convert(VH holder, int position, T item);

    public void updateAll(List<T> list) {
        mTargetData.clear();
        if (list != null) mTargetData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTargetData.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, position, mTargetData.get(position));
    }
}
