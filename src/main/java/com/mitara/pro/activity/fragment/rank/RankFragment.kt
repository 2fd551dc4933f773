/*
 * Shows two RankChildFragment pages under sliding tabs. Their rank types come from the rankType
 * argument, which newInstance stores and getArgument reads back. The page listener records the
 * selected index in mPosition, refreshes that child, and passes the child's rank type to the
 * parent HomeRankFragment's setSelfView.
 */
package com.mitara.pro.activity.fragment.rank

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.base.BasePresenter
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : BaseFragment<BasePresenter>() {
    private val titles by lazy {
        arrayOf("日榜", "周榜")
    }

    val mListFragment = ArrayList<Fragment>()
    // Index of the selected page in mListFragment. It starts at 0 and is updated only by the page
    // listener.
    var mPosition = 0

    @JvmField
    var rankType = 0 // 0:用户端 2:主播端

    companion object {
        fun newInstance(rankType: Int): RankFragment {
            val args = Bundle()
            args.putInt("rankType", rankType)
            val fragment = RankFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_rank

    override fun getArgument() {
        // Missing arguments or a missing key fall back to 0.
        rankType = arguments?.getInt("rankType", 0) ?: 0
    }

    override fun initView() {

    }

    override fun createPresenter(): BasePresenter? = null

    // Returns null before the pages are built or when no RankChildFragment is found among the
    // children. Otherwise it returns the rank type of the page at mPosition.
    fun getRankType(): Int? {
        var rankType: Int? = null
        if (mListFragment.isNotEmpty()) {
            val fragment = mListFragment[mPosition]
            if (fragment is RankChildFragment && findChildFragment(RankChildFragment::class.java) != null) {
                rankType = fragment.getRankType()
            }
        }
        return rankType
    }

    override fun initData() {
        // Children get rankType+1 and rankType+2. For example, rankType 0 gives 1 and 2, and
        // rankType 2 gives 3 and 4.
        mListFragment.add(RankChildFragment.newInstance(rankType + 1))
        mListFragment.add(RankChildFragment.newInstance(rankType + 2))
        val pagerAdapter = LazyPagerAdapter(childFragmentManager, mListFragment, titles.toList())
        mViewPager.adapter = pagerAdapter
        slidingTabLayout.setViewPager(mViewPager)
    }

    override fun initListener() {
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mPosition = position
                (mListFragment[position] as RankChildFragment?)?.onChangeRole()
                (parentFragment as? HomeRankFragment)?.setSelfView(getRankType())
            }
        })
    }

    fun setTitle() {

    }

    fun onChangeRole() {
        // The pager is reset to the first tab only when findFragment locates a fragment of this
        // class. Any exception, such as views not yet created, is ignored.
        try {
            val fragment = findFragment(javaClass)
            if (fragment != null) {
                mViewPager.currentItem = 0
                slidingTabLayout.currentTab = 0
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
