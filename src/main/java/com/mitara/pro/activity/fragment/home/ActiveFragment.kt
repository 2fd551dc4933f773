/*
 * Shows a two-column feed of active users below a header that is filled from the tab list passed
 * in. The first page loads lazily on first display. Pull-to-refresh reloads the list and also
 * refills the header, and load-more extends the list. pageNum is the cursor that both share.
 */
package com.mitara.pro.activity.fragment.home

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.DynamicListAdapter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.bean.HomeTabBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.IndexPresenter
import com.mitara.pro.widget.CHeaderView
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_home_follow.*

/**
 * 活跃: banners and the hot and recommended rows of the menu entries given (CHeaderView), then the
 * active users, 10 a page in two columns.
 */
class ActiveFragment : BaseFragment<IndexPresenter>() {

    companion object {
        fun newInstance(tabList: ArrayList<HomeTabBean>): ActiveFragment {
            val args = Bundle()
            // The list is copied into a new ArrayList, so the arguments hold their own list.
            args.putSerializable("tabList", ArrayList(tabList))
            val fragment = ActiveFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mList = ArrayList<DynamicBean>()
    private var mAdapter: DynamicListAdapter? = null
    private var headerView: CHeaderView? = null
    private var tabList: ArrayList<HomeTabBean>? = null
    // The page to request next. It starts at 1, goes back to 1 on refresh and grows only after a
    // full page.
    private var pageNum = 1

    override fun getLayoutId() = R.layout.fragment_home_follow

    @Suppress("UNCHECKED_CAST")
    override fun getArgument() {
        // Null when the fragment was made without newInstance; CHeaderView then gets null.
        tabList = arguments?.getSerializable("tabList") as ArrayList<HomeTabBean>?
    }

    override fun createPresenter() = IndexPresenter()

    override fun initView() {
        mAdapter = DynamicListAdapter(mList)
        headerView = CHeaderView(requireContext())
        mAdapter?.addHeaderView(headerView!!)
        RecyclerViewHelper.initRecyclerViewG(activity, mRecyclerView, mAdapter, 2)
    }

    override fun initData() {
    }

    override fun initListener() {
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            ProfileUtils.startActivity((adapter.getItem(position) as DynamicBean).userId ?: 0L)
        }
        refreshLayout.setOnRefreshListener {
            // Resetting first makes the refresh request page 1, however far load-more had reached.
            pageNum = 1
            headerView?.initData(tabList, mProgressDialog, presenter)
            query_user_active(1)
        }
        refreshLayout.setOnLoadMoreListener {
            query_user_active(2)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Nothing is loaded when the fragment has no view, since the callbacks use refreshLayout
        // from it.
        if (view == null) return
        headerView?.initData(tabList, mProgressDialog, presenter)
        query_user_active(1)
    }

    // what: 1 = refresh, 2 = load more
    private fun query_user_active(what: Int) {
        presenter.query_user_active(pageNum, object :
            ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog, false, false) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // The spinner that is stopped matches the kind of request that failed. pageNum
                // stays the same, so the same page is asked for again next time.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: MutableList<DynamicBean>?) {
                val list = result ?: mutableListOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    // A refresh replaces the list; a load-more appends to it.
                    mList.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                mList.addAll(list)
                // A page of 10 or more means more may follow. For example, 10 rows on page 1 move
                // pageNum to 2, while a later page of 4 ends load-more and leaves pageNum at 2.
                if (list.size >= 10) {
                    pageNum++
                    refreshLayout.setEnableLoadMore(true)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }
}
