/*
 * Static one-call RecyclerView setups: each builds a linear or grid layout manager, sets it, and
 * usually attaches the adapter; overloads with an extra flag or decoration delegate to a base
 * version. Most also disable change animations by casting the item animator to
 * DefaultItemAnimator, so they need that animator in place. getAnimationSetFromBottom separately
 * builds a slide-up entrance animation.
 */
package com.mitara.pro.helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {
    /**
     * Throws so the helper is only used through its static methods.
     */
    public RecyclerViewHelper() {
        throw new RuntimeException("RecyclerViewHelper cannot be initialized!");
    }

    public static void initRecyclerViewReverseV(Context context, RecyclerView rv, RecyclerView.Adapter adapter, boolean nestedScrollingEnabled) {
        rv.setNestedScrollingEnabled(nestedScrollingEnabled);
        // Lets RecyclerView skip re-measuring itself when adapter contents change; only this
        // variant sets it.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setReverseLayout(true);//列表翻转
        // With reverse layout and no stack-from-end, position 0 sits at the bottom edge and later
        // items stack upward.
        llm.setStackFromEnd(false);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
    }

    /**
     * Disabling change animations stops the cross-fade on notifyItemChanged; the cast throws if
     * another animator type is set.
     */
    public static void initRecyclerViewV(Context context, RecyclerView rv, RecyclerView.Adapter adapter) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
    }

    public static void initRecyclerViewV(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter, RecyclerView.ItemDecoration itemDecoration) {
        // Adds a decoration on every call, so calling this twice on one view draws the decoration
        // twice.
        recyclerView.addItemDecoration(itemDecoration);
        initRecyclerViewV(context, recyclerView, adapter);
    }

    public static void initRecyclerViewV(Context context, RecyclerView rv, RecyclerView.Adapter adapter, boolean nestedScrollingEnabled) {
        rv.setNestedScrollingEnabled(nestedScrollingEnabled);
        initRecyclerViewV(context, rv, adapter);
    }

    /**
     * Sets only the layout manager; the caller attaches the adapter later.
     */
    public static void initRecyclerViewV(Context context, RecyclerView rv) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(llm);
    }

    public static void initRecyclerViewStackFromEnd(Context context, RecyclerView rv, RecyclerView.Adapter adapter, boolean nestedScrollingEnabled, boolean stackFromEnd) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setStackFromEnd(stackFromEnd);//从底部开始填充Item
        rv.setLayoutManager(llm);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setAdapter(adapter);
    }

    public static void initRecyclerViewG(Context context, RecyclerView rv, RecyclerView.Adapter adapter, int spanCount) {
        // Vertical grid with spanCount columns; e.g. 3 puts items 0 to 2 in the first row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
    }

    public static void initRecyclerViewG(Context context, RecyclerView rv, RecyclerView.Adapter adapter, int spanCount, boolean nestedScrollingEnabled) {
        initRecyclerViewG(context, rv, adapter, spanCount);
        rv.setNestedScrollingEnabled(nestedScrollingEnabled);
    }

    /**
     * Here spanCount counts rows: with 2, items 0 and 1 fill the first column, then the grid
     * scrolls sideways.
     */
    public static void initRecyclerViewHG(Context context, RecyclerView rv, RecyclerView.Adapter adapter, int spanCount) {
        // 水平网格
        GridLayoutManager grid = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(grid);             //设置它的布局管理器
        rv.setAdapter(adapter);                    //把这两个东西联系起来

    }

    public static void initRecyclerViewH(Context context, RecyclerView rv, RecyclerView.Adapter adapter) {//orientation有HORIZONTAL和VERTICAL两个值供选择
        // Unlike the other setups, this one leaves the item animator untouched, so it works with
        // any animator.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    public static void initRecyclerViewH(Context context, RecyclerView rv, RecyclerView.Adapter adapter, boolean reverseLayout) {
        // reverseLayout true puts position 0 at the right edge in a left-to-right layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, reverseLayout);
        ((DefaultItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    public static AnimationSet getAnimationSetFromBottom() {
        AnimationSet set = new AnimationSet(true);
        // Y starts at 2.5 times the view's own height below its place and ends at its place; a 100
        // px tall view starts 250 px lower.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2.5f, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(400);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setStartOffset(0);//设置开始动画的延迟时间
        set.addAnimation(translate);
        set.setDuration(400);//设置动画的过渡时间，动画的快慢
        return set;
    }

}
