/*
 * Shows one ranking, chosen by the rankType argument, with the top three of the first page in
 * rankHeaderView and the rest in a vertical list. newInstance stores rankType in the arguments,
 * getArgument reads it back, and every query_rank call sends it along with pageNum. The first page
 * is loaded from onLazyInitView, which also sets loaded; onChangeRole reloads page 1 only after
 * that has happened. On success, a refresh refills the header and replaces mList, while a later
 * page is appended whole.
 */
package com.mitara.pro.activity.fragment.rank

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.RankAdapter
import com.mitara.pro.bean.RankBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.RankPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_rank_child.*

/**
 * One ranking (rankType 1/2 rich daily/weekly, 3/4 charm daily/weekly): the first three of page 1
 * in the header, the rest from rank 4 on in the list, 10 a page.
 */
class RankChildFragment : BaseFragment<RankPresenter>() {

    companion object {
        fun newInstance(rankType: Int): RankChildFragment {
            val args = Bundle()
            args.putInt("rankType", rankType)
            val fragment = RankChildFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mList = ArrayList<RankBean>()
    private var mAdapter: RankAdapter? = null
    private var pageNum = 1
    // This is 0 when the arguments have no "rankType".
    private var rankType = 0
    // Set once the first page was asked for, so a page change reloads only a loaded list.
    private var loaded = false

    override fun getLayoutId() = R.layout.fragment_rank_child

    override fun getArgument() {
        rankType = arguments?.getInt("rankType", 0) ?: 0
    }

    // Lets code holding this fragment tell which ranking it shows.
    fun getRankType(): Int = rankType

    override fun createPresenter() = RankPresenter()

    override fun initView() {
        mAdapter = RankAdapter(mList)
        RecyclerViewHelper.initRecyclerViewV(activity, mRecyclerView, mAdapter, false)
    }

    override fun initData() {
    }

    override fun initListener() {
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            ProfileUtils.startActivity((adapter.getItem(position) as RankBean).userId)
        }
        refreshLayout.setOnRefreshListener {
            // This is reset before the request, because the request reads pageNum.
            pageNum = 1
            query_rank(1)
        }
        refreshLayout.setOnLoadMoreListener {
            query_rank(2)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // With no view there is no header or list to fill yet.
        if (view == null) return
        // This is set before the request, so onChangeRole can reload from now on even if this
        // first request fails.
        loaded = true
        query_rank(1)
    }

    /**
     * Reloads the first page when the list was already loaded.
     */
    fun onChangeRole() {
        // Before the first lazy load there is nothing on screen to reload, and the lazy load
        // fetches page 1 anyway.
        if (!loaded || view == null) return
        pageNum = 1
        query_rank(1)
    }

    // what: 1 = refresh, 2 = load more
    private fun query_rank(what: Int) {
        presenter.query_rank(pageNum, rankType, object :
            ProgressDialogCallBack<List<RankBean>>(mProgressDialog, false, false) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Only the gesture that started the request is ended, and the header and list are
                // left unchanged.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: List<RankBean>?) {
                val list = result ?: listOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    // Ranks 1 to 3 go to the header; with fewer than three results, take passes
                    // only those.
                    rankHeaderView.setHeaderData(list.take(3))
                    mList.clear()
                    // For example, a first page of 10 puts 3 entries in the header and 7 in the
                    // list, and because the page is full, pageNum becomes 2.
                    mList.addAll(list.drop(3))
                } else {
                    refreshLayout.finishLoadMore()
                    // Later pages have no header entries, so all of their items are appended.
                    mList.addAll(list)
                }
                // The full-page test counts the whole response, including the header entries.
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
