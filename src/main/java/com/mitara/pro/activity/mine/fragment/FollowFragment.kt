/*
 * Shows the user's followed accounts in a paged list where each row can be unfollowed or followed
 * again, or tapped to open that user's profile. The first load runs from onLazyInitView with a
 * progress dialog, pull-to-refresh reloads page 1, and load-more asks for the page held in
 * pageNum. Every result lands in mList, which the adapter built in initView reads directly, so
 * each change is followed by a notify call. Listeners are attached through mAdapter?, so they only
 * take effect once initView has created the adapter.
 */
package com.mitara.pro.activity.mine.fragment

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mivalio.progect.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.FollowAndFansListAdapter
import com.mitara.pro.bean.FollowBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.FollowPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

class FollowFragment : BaseFragment<FollowPresenter>() {


    companion object {
        fun newInstance() = FollowFragment()
    }

    /**
     * Stays null until initView builds it over mList.
     */
    var mAdapter: FollowAndFansListAdapter? = null

    /**
     * The same list object the adapter displays, so rows change only through this list plus a
     * notify on the adapter.
     */
    val mList = ArrayList<FollowBean>()

    /**
     * The next page to request: it is reset to 1 on refresh and moves forward only after a full
     * page arrives.
     */
    var pageNum = 1
    override fun getLayoutId() = R.layout.fragment_home_follow

    override fun getArgument() {
    }

    override fun initData() {
    }

    // what: 1 = refresh, 2 = load more
    private fun query_user_follow(what: Int, pageNum: Int, isShowProgress: Boolean, isCancel: Boolean) {
        // Both branches finish the refresh-layout animation that matches what, so the spinner
        // never stays stuck when a request fails.
        presenter.query_user_follow(pageNum, object : ProgressDialogCallBack<List<FollowBean>>(mProgressDialog, isShowProgress, isCancel) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                if (what == 2) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }

            override fun onSuccess(result: List<FollowBean>) {
                if (what == 1) {
                    // A refresh replaces the rows. With 10 results pageNum goes from 1 to 2 and
                    // load-more is enabled; with 7, the footer switches to its no-more-data state.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    mList.clear()
                    // Every account returned here is already followed, so each row starts in the
                    // followed state.
                    result.forEach {
                        it.followState = 1
                    }
                    mList.addAll(result)
                    if (result.size >= 10) {
                        ++this@FollowFragment.pageNum
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                } else {
                    // Load-more appends, and the same page-size test decides whether another page
                    // may follow.
                    result.forEach {
                        it.followState = 1
                    }
                    mList.addAll(result)
                    if (result.size >= 10) {
                        ++this@FollowFragment.pageNum
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initListener() {
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (!FastClickUtil.isFastClick()) {
                val bean = adapter.getItem(position) as FollowBean
                // The follow button toggles by the row's current state, and the row changes only
                // after the server reports success.
                if (view.id == R.id.sp_follow) {
                    if (bean.followState == 0) {
                        presenter.add_follow(bean.userId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
                            override fun onSuccess(result: Any?) {
                                mList[position].followState = 1
                                adapter.notifyItemChanged(position)
                            }
                        })
                    } else {
                        presenter.cancel_follow(bean.userId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
                            override fun onSuccess(result: Any?) {
                                mList[position].followState = 0
                                adapter.notifyItemChanged(position)
                            }
                        })
                    }
                } else if (view.id == R.id.iv_img) {
                    // A missing userId falls back to 0 when opening the profile.
                    ProfileUtils.startActivity(bean.userId ?: 0L)
                }
            }
        }


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Refresh always restarts from the first page, so the page count built up by load-more
            // is thrown away.
            pageNum = 1
            query_user_follow(1, pageNum, false, false)
        }


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // pageNum was already advanced by the last full page, so this asks for the page that
            // comes next.
            query_user_follow(2, pageNum, false, false)
        }
    }

    override fun initView() {
        mAdapter = FollowAndFansListAdapter(mList, 1)
        // Only these two child views send taps to the child click listener in initListener.
        mAdapter?.addChildClickViewIds(R.id.iv_img, R.id.sp_follow)
        RecyclerViewHelper.initRecyclerViewV(activity, requireView().findViewById(R.id.mRecyclerView), mAdapter)

        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load shows a progress dialog that the user can cancel.
        query_user_follow(1, pageNum, true, true)
    }

    override fun createPresenter() = FollowPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
