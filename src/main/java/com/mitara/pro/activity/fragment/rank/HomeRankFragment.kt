/*
 * Shows two RankFragment pages in a ViewPager with sliding tabs, plus a panel with the logged-in
 * user's own rank gap. setSelfView refreshes that panel. It asks the presenter for data only when
 * the user type matches the current page, and hides the panel otherwise. The page listener here
 * and the RankFragment children both call it. A role switch arrives through the bus under the tag
 * "user_role_switch". If the fragment is visible, the switch is handled at once: the pager resets
 * to page 0, the first RankFragment is told, and the panel is refreshed. If it is not visible, the
 * changeRole flag is set and onSupportVisible does the same steps later.
 */
package com.mitara.pro.activity.fragment.rank

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BusUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.bean.RankSelfBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.RankPresenter
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_home_rank.*

class HomeRankFragment : BaseFragment<RankPresenter>() {
    private val titles by lazy {
        arrayOf("魅力榜", "富豪榜")
    }

    // Page order in this list matches the tab titles, and the page listener indexes it by
    // position.
    val mListFragment = ArrayList<Fragment>()

    // 身份切换
    var changeRole = false

    companion object {
        fun newInstance(): HomeRankFragment {
            return HomeRankFragment()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun request_self_rank(rankType: Int) {
        // Results are posted with runOnUiThread, so the callback may arrive on any thread. If the
        // fragment is detached, activity is null and the update is dropped.
        presenter.query_rank_self(rankType, object : SimpleCallBack<RankSelfBean>() {
            override fun onSuccess(result: RankSelfBean) {
                activity?.runOnUiThread {
                    if (TextUtils.isEmpty(result.nickname)) {
                        // 隐藏显示
                        rel_rich_view.visibility = View.GONE
                    } else {
                        // 隐藏显示
                        rel_rich_view.visibility = View.VISIBLE
                        tv_self_nickname.text = result.nickname.toString()
                        GlideUtils.getInstance().loadImages(activity, iv_self_avatar, result.avatar, R.mipmap.ic_default_avatar)
                        // User type 2 gets the income wording and any other type gets the spending
                        // wording, followed by the gap in diamonds.
                        val identity = if (PreferenceHelper.user_type() == 2) "收入" else "消费"
                        tv_consumption.text = "${identity}${result.gap}钻石即可上榜"
                    }
                }
            }

            // Any request failure hides the panel rather than showing stale data.
            override fun onError(e: ApiException?) {
                activity?.runOnUiThread {
                    // 隐藏显示
                    rel_rich_view.visibility = View.GONE
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.fragment_home_rank

    override fun getArgument() {

    }

    override fun initView() {

    }

    override fun createPresenter() = RankPresenter()

    override fun initData() {
        // Page 0 is built with rank type 2 and page 1 with 0. The page checks in setSelfView rely
        // on this order.
        mListFragment.add(RankFragment.newInstance(2))
        mListFragment.add(RankFragment.newInstance(0))
        val pagerAdapter = LazyPagerAdapter(childFragmentManager, mListFragment, titles.toList())
        mViewPager.adapter = pagerAdapter
        slidingTabLayout.setViewPager(mViewPager)
    }

    override fun initListener() {
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // getRankType returns null until the child's own pages exist, and setSelfView then
                // leaves the panel unchanged.
                setSelfView((mListFragment[position] as RankFragment?)?.getRankType())
            }
        })
    }

    // 身份切换
    @BusUtils.Bus(tag = "user_role_switch")
    fun onChangeRole() {
        // Views are changed only while the fragment is shown. Otherwise the work is deferred to
        // onSupportVisible through changeRole.
        if (isSupportVisible) {
            mViewPager.currentItem = 0
            slidingTabLayout.currentTab = 0
            if (mListFragment.isNotEmpty()) {
                val fragmentTop = mListFragment[0]
                if (fragmentTop is RankFragment) {
                    fragmentTop.onChangeRole()
                }
            }
            // Passes 3 as the rank type, the same value used after lazy init and after a deferred
            // switch.
            setSelfView(3)
        } else {
            changeRole = true
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // On first display the panel is set up for page 0 with rank type 3.
        setSelfView(3)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The flag is cleared before the work is done, so later visibility changes do not repeat
        // the switch.
        if (isAdded && changeRole) {
            changeRole = false
            mViewPager.currentItem = 0
            slidingTabLayout.currentTab = 0
            if (mListFragment.isNotEmpty()) {
                val fragmentTop = mListFragment[0]
                if (fragmentTop is RankFragment) {
                    fragmentTop.onChangeRole()
                }
            }
            setSelfView(3)
        }
    }

    // 按用户类型和当前页决定是否显示自己的上榜信息
    fun setSelfView(rankType: Int?) {
        // A null rank type returns early, leaving the panel as it was.
        rankType ?: return
        if (PreferenceHelper.isLogin()) {
            // The page check is separate from rankType, which is only the request parameter. For
            // example, user type 1 on page 1 triggers a request. The same user on page 0 hides the
            // panel, and user type 2 sees it only on page 0.
            if (PreferenceHelper.user_type() == 1 && mViewPager.currentItem == 1) {
                request_self_rank(rankType)
            } else if (PreferenceHelper.user_type() == 2 && mViewPager.currentItem == 0) {
                request_self_rank(rankType)
            } else {
                // 隐藏显示
                rel_rich_view.visibility = View.GONE
            }
        } else {
            // 隐藏显示
            rel_rich_view.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun useEventBus(): Boolean = true


}
