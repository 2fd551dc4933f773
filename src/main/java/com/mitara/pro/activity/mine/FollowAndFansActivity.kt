/*
 * Hosts two tabs, a follow list and a fans list, in a ViewPager linked to a sliding tab bar. The
 * "currentItem" extra picks the opening tab, 0 for follow and 1 for fans, and is applied to both
 * the pager and the tab bar.
 */
package com.mitara.pro.activity.mine

import androidx.fragment.app.Fragment
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.mine.fragment.FansFragment
import com.mitara.pro.activity.mine.fragment.FollowFragment
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.base.BasePresenter
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_follow_and_fans.*

class FollowAndFansActivity : BaseActivity<BasePresenter?>() {
    var mAdapter: LazyPagerAdapter? = null
    private val titles by lazy {
        arrayOf<String>("关注", "粉丝")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_and_fans
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun initView() {
        //初始化Fragments
        val mFragments: ArrayList<Fragment?> = ArrayList()
        // The fragment order must match the titles array: index 0 is follow and index 1 is fans.
        mFragments.add(FollowFragment.newInstance())
        mFragments.add(FansFragment.newInstance())
        mAdapter = LazyPagerAdapter(
            supportFragmentManager, mFragments,
            titles.toMutableList()
        )
        mViewPager.setAdapter(mAdapter)
        mViewPager.setOffscreenPageLimit(0)
        slidingTabLayout.setViewPager(mViewPager)
        // The index is applied to both the pager and the tab strip after setViewPager, so the
        // chosen tab is both shown and highlighted.
        val currentItem = intent.getIntExtra("currentItem", 0)
        mViewPager.setCurrentItem(currentItem)
        slidingTabLayout.currentTab = currentItem
    }

    override fun initData() {}

    override fun setTitle() {
    }

    override fun onRetryBtnClick() {}
    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
    }

    // Nothing in this activity calls a presenter, so none is created.
    override fun createPresenter(): BasePresenter? {
        return null
    }
}
