// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a plain layout
// around one content view. Pulling the content down at its top (refresh) or up at its end (load more) past
// a threshold calls the listener and holds a text header / footer until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final int touchSlop;
    private final int threshold;
    private final TextView header;
    private final TextView footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore;
    private boolean loadMoreSet;
    private boolean noMoreData;
    private int state = IDLE;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = makeLabel(context, Gravity.TOP);
        footer = makeLabel(context, Gravity.BOTTOM);
    }

    private TextView makeLabel(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return label;
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        if (!loadMoreSet) enableLoadMore = listener != null;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreSet = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        noMoreData = false;
        if (state == REFRESHING) settle();
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING) settle();
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        if (state == LOADING) settle();
        return this;
    }

    private void settle() {
        // This snaps the content back and hides both labels at once. The library first shows a
        // finished state for a short delay before hiding the header or footer.
        state = IDLE;
        View content = content();
        if (content != null) content.animate().translationY(0).start();
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != IDLE) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && onRefreshListener != null && !content.canScrollVertically(-1)) {
                dragDirection = 1;
            } else if (dy < -touchSlop && enableLoadMore && onLoadMoreListener != null && !noMoreData
                    && !content.canScrollVertically(1)) {
                // An upward pull past the touch slop at the end of the content is the only way
                // loading starts here. The library, whose auto load-more is on by default, also
                // starts loading once the content is scrolled to its end.
                dragDirection = -1;
            }
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || dragDirection == 0 || state != IDLE) return super.onTouchEvent(ev);
        float offset = (ev.getY() - downY) / 2;
        offset = dragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
        TextView label = dragDirection > 0 ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                label.setVisibility(VISIBLE);
                label.setText(Math.abs(offset) >= threshold ? "释放立即刷新" : (dragDirection > 0 ? "下拉可以刷新" : "上拉加载更多"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= threshold;
                int direction = dragDirection;
                dragDirection = 0;
                if (!trigger) {
                    settle();
                } else if (direction > 0) {
                    state = REFRESHING;
                    content.animate().translationY(threshold).start();
                    header.setText("正在刷新...");
                    onRefreshListener.onRefresh(this);
                } else {
                    state = LOADING;
                    content.animate().translationY(-threshold).start();
                    footer.setText("正在加载...");
                    onLoadMoreListener.onLoadMore(this);
                }
                return true;
            default:
                return true;
        }
    }
}
