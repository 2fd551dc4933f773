package com.mitara.pro.widget.viewpagerlayoutmanager;

/**
 * Page events of a {@link ViewPagerLayoutManager}.
 */
public interface OnViewPagerListener {

    /** The first page is laid out. */
    void onInitComplete();

    /** A page left the screen; isNext is true when the list moved on to a later page. */
    void onPageRelease(boolean isNext, int position);

    /** The list settled on a page; isBottom is true for the last one. */
    void onPageSelected(int position, boolean isBottom);
}
