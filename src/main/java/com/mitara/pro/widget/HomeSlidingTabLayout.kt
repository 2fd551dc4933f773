package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.flyco.tablayout.SlidingTabLayout

/**
 * The home tab strip: a SlidingTabLayout whose tabs can be cleared before the pager is rebuilt
 * from a new menu. setViewPager then adds the new tabs.
 */
class HomeSlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SlidingTabLayout(context, attrs) {

    fun removeAllTabs() {
        // The tab views sit in the strip's single child, its tabs container.
        (getChildAt(0) as ViewGroup).removeAllViews()
    }
}
