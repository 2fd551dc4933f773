// Stand-in for PageView (com.ckr.pageview.view.PageView): shows a BasePageAdapter's items in a plain grid of
// four columns (no paging or page indicator).
package com.ckr.pageview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ckr.pageview.adapter.BasePageAdapter;

import java.util.List;

public class PageView extends FrameLayout {
    private final RecyclerView recyclerView;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BasePageAdapter<?, ?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateAll(List<?> list) {
        BasePageAdapter adapter = (BasePageAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.updateAll(list);
    }
}
