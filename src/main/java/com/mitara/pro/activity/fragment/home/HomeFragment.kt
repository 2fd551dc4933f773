/*
 * Builds the home screen's tab pager, picking one of two tab sets from the stored login state and
 * user type. The entry points are lazy init, reload, the role-switch bus event and becoming
 * visible again. Each runs initMenu, which either builds the fixed user tabs or asks the presenter
 * for a menu and builds tabs from its result. The fragments, titles and tabList lists are shared
 * and are cleared and refilled on every rebuild, and a fresh adapter is made each time. A role
 * switch that arrives while the fragment is hidden is only recorded, and the rebuild waits until
 * the fragment becomes visible.
 */
package com.mitara.pro.activity.fragment.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.NetworkUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.home.SearchActivity
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.bean.HomeTabBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.HomePresenter
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment<HomePresenter>() {

    // Set when a role switch arrives while the fragment is hidden; onSupportVisible reads and
    // clears it.
    var changeRole = false

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initListener() {
        // initMenu shows only one of these two search controls at a time, and both open the same
        // screen.
        sb_search.setOnClickListener {
            ActivityUtils.startActivity(SearchActivity::class.java)
        }
        iv_search.setOnClickListener {
            ActivityUtils.startActivity(SearchActivity::class.java)
        }
    }

    override fun getArgument() {
    }

    override fun initView() {
    }

    override fun initData() {
    }

    // Null until the first tab build; once non-null, a rebuild must first tear down the old pages.
    var mPagerFragmentAdapter: LazyPagerAdapter? = null
    // fragments and titles are parallel lists, so the title at index i labels the page at index i;
    // every add must keep them aligned.
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    // Holds menu entries whose type is not 1, which are handed to the active page.
    private val tabList = ArrayList<HomeTabBean>()

    override fun createPresenter(): HomePresenter {
        return HomePresenter()
    }

    // Clears tabList as well, so no entries from a previous menu linger after switching role.
    private fun createBTable() {
        tabList.clear()
        titles.clear()
        fragments.clear()
        titles.add("充值土豪榜")
        fragments.add(BUserFragment.newInstance("充值土豪榜"))
        titles.add("活跃用户")
        fragments.add(BUserFragment.newInstance("活跃用户"))
        titles.add("新注册用户")
        fragments.add(BUserFragment.newInstance("新注册用户"))

        mPagerFragmentAdapter = LazyPagerAdapter(childFragmentManager, fragments, titles)
        mViewPager.adapter = mPagerFragmentAdapter
        slidingTabLayout.setViewPager(mViewPager)
        mViewPager.setCurrentItem(0, false)
        slidingTabLayout.setCurrentTab(0, false)
    }

    // Example: a result with two named type-1 entries and one type-2 entry gives follow,
    // new-anchor, name1 and name2 pages, and then the active page is put in front, making five.
    // The type-2 entry goes to tabList. Null or empty input gives three pages and an empty
    // tabList.
    fun createCTable(result: List<HomeTabBean>?) {
        titles.clear()
        tabList.clear()
        fragments.clear()
        if (result == null || result.isEmpty()) {
            titles.add(0, "活跃")
            fragments.add(0, ActiveFragment.newInstance(tabList))
            titles.add("关注")
            fragments.add(HomeFollowFragment.newInstance())

            titles.add("新主播")
            fragments.add(BUserFragment.newInstance("新主播"))
        } else {
            titles.add("关注")
            fragments.add(HomeFollowFragment.newInstance())

            titles.add("新主播")
            fragments.add(BUserFragment.newInstance("新主播"))

            result.forEach {
                if (it.type == 1) {
                    //显示成tab
                    if (!TextUtils.isEmpty(it.tabName)) {
                        titles.add(it.tabName ?: "NUll")
                        fragments.add(CUserFragment.newInstance(it.tabId))
                    }
                } else {
                    // other entries are handed to the active tab
                    tabList.add(it)

                }
            }

            // The active page is inserted at index 0 after the loop, so tabList is complete by
            // then, and the front inserts keep titles and fragments aligned.
            titles.add(0, "活跃")
            fragments.add(0, ActiveFragment.newInstance(tabList))
        }

        mPagerFragmentAdapter = LazyPagerAdapter(childFragmentManager, fragments, titles)
        mViewPager.adapter = mPagerFragmentAdapter
        slidingTabLayout.setViewPager(mViewPager)
        mViewPager.setCurrentItem(0, false)
        slidingTabLayout.setCurrentTab(0, false)
    }

    private fun home_menu() {
        // On success the tabs are rebuilt on the UI thread; on error the LoadSir timeout state is
        // shown instead.
        presenter.home_menu(object : SimpleCallBack<List<HomeTabBean>>() {
            override fun onSuccess(result: List<HomeTabBean>?) {
                activity?.runOnUiThread {
                    // An existing adapter means a rebuild: old fragments, pager views and tabs are
                    // removed before the new set is created.
                    if (mPagerFragmentAdapter != null) {
                        mPagerFragmentAdapter?.removeAllFragments()
                        mViewPager.removeAllViews()
                        slidingTabLayout.removeAllTabs()
                        createCTable(result)

                        // While hidden, the new first page's lazy init is called directly. The
                        // cast relies on createCTable always placing ActiveFragment at index 0.
                        if (!isSupportVisible) {
                            (fragments[0] as ActiveFragment).onLazyInitView(null)
                        }
                    } else {
                        createCTable(result)
                    }
                }
            }

            override fun onError(e: ApiException?) {
                onLoadSirTimeOut()
            }

        })
    }

    private fun initMenu() {
        // Returns early without an activity, since both the UI thread hop and the view changes
        // need one.
        if (activity == null) return
        activity?.runOnUiThread {
            if (PreferenceHelper.isLogin() && PreferenceHelper.user_type() == 2) {
                sb_search.visibility = View.GONE
                guide_view.visibility = View.GONE
                iv_search.visibility = View.VISIBLE
                if (mPagerFragmentAdapter != null) {
                    mPagerFragmentAdapter?.removeAllFragments()
                    mViewPager.removeAllViews()
                    slidingTabLayout.removeAllTabs()
                    createBTable()

                    if (!isSupportVisible) {
                        (fragments[0] as BUserFragment).onLazyInitView(null)
                    }

                } else {
                    createBTable()

                }
            } else {
                // Users who are not logged in, or whose type is not 2, get the search bar and
                // guide, and their tabs come from the server menu.
                sb_search.visibility = View.VISIBLE
                guide_view.visibility = View.VISIBLE
                iv_search.visibility = View.GONE
                home_menu()
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // With no network, nothing is built, and a later reload or a visible event must trigger
        // initMenu.
        if (!NetworkUtils.isConnected()) return
        initMenu()
    }

    override fun onReloadInit() {
        super.onReloadInit()
        if (!NetworkUtils.isConnected()) return
        initMenu()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Rebuilds at once if visible, otherwise defers the rebuild through changeRole.
    @BusUtils.Bus(tag = "user_role_switch")
    fun onChangeTab() {
        if (isSupportVisible) {
            initMenu()
        } else {
            changeRole = true
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun useLoadSir(): Boolean {
        return true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // If offline, changeRole stays set, so the deferred rebuild runs on a later visible event.
        if (!NetworkUtils.isConnected()) return
        if (isSupportVisible && changeRole) {
            changeRole = false
            initMenu()
        }


    }


}
