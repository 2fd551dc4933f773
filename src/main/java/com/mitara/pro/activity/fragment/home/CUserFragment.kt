/*
 * Shows the users of one server-defined tab in a two-column grid with an empty view, paged by
 * pageNum. The first page loads lazily on first display. Pull-to-refresh resets to page 1 and
 * load-more asks for the next page, and the results either replace or extend mList.
 */
package com.mitara.pro.activity.fragment.home

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.DynamicListAdapter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.IndexPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_home_follow.*

/**
 * A home tab built from a server menu entry: the users of that tabId, 10 a page in two columns.
 */
class CUserFragment : BaseFragment<IndexPresenter>() {

    companion object {
        fun newInstance(tabId: Int): CUserFragment {
            val args = Bundle()
            // The tab id is the only argument; without it, getArgument falls back to 0.
            args.putInt("tabId", tabId)
            val fragment = CUserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mList = ArrayList<DynamicBean>()
    private var mAdapter: DynamicListAdapter? = null
    private var pageNum = 1
    private var tabId = 0

    override fun getLayoutId() = R.layout.fragment_home_follow

    override fun getArgument() {
        tabId = arguments?.getInt("tabId", 0) ?: 0
    }

    override fun createPresenter() = IndexPresenter()

    override fun initView() {
        mAdapter = DynamicListAdapter(mList)
        RecyclerViewHelper.initRecyclerViewG(activity, mRecyclerView, mAdapter, 2)
        // The adapter shows this while mList is empty, for example after a refresh that returns no
        // users.
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun initData() {
    }

    override fun initListener() {
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            ProfileUtils.startActivity((adapter.getItem(position) as DynamicBean).userId ?: 0L)
        }
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            query_user_custom(1)
        }
        refreshLayout.setOnLoadMoreListener {
            query_user_custom(2)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Skips loading once the view is gone, since the callback uses refreshLayout from it.
        if (view == null) return
        query_user_custom(1)
    }

    // what: 1 = refresh, 2 = load more
    private fun query_user_custom(what: Int) {
        // The page size of 10 asked for here matches the full-page test in onSuccess, so a short
        // page means the tab has no more users.
        presenter.query_user_custom(pageNum, 10, tabId, object :
            ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog, false, false) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // pageNum is not advanced on failure, so the next load-more asks for the same page
                // again.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: MutableList<DynamicBean>?) {
                val list = result ?: mutableListOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    // Clearing only on refresh keeps the earlier pages during load-more.
                    mList.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                mList.addAll(list)
                // For example, page 1 returns 10 rows, so pageNum becomes 2 and load-more stays
                // enabled. Page 2 then returns 7, which marks no more data and leaves pageNum at
                // 2.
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
