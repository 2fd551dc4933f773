/*
 * Shows one of several user lists in two columns under a banner header; the title argument picks
 * both the server query and whether prices show. It loads lazily on first display, and a pull
 * refreshes both the header and the list. Load-more pages through the list with pageNum as the
 * shared cursor.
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
import com.mitara.pro.widget.BHeaderView
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_home_follow.*

/**
 * A home user list under the top banner, chosen by its tab title: "充值土豪榜" (top recharging
 * users), "活跃用户" (active users), "新注册用户" (new users) or "新主播" (new anchors, with
 * their prices). 10 a page in two columns.
 */
class BUserFragment : BaseFragment<IndexPresenter>() {

    companion object {
        fun newInstance(title: String): BUserFragment {
            val args = Bundle()
            args.putString("title", title)
            val fragment = BUserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val mList = ArrayList<DynamicBean>()
    private var mAdapter: DynamicListAdapter? = null
    private var headerView: BHeaderView? = null
    private var pageNum = 1
    // Compared as an exact string; null when no title argument was given.
    private var title: String? = null

    override fun getLayoutId() = R.layout.fragment_home_follow

    override fun getArgument() {
        title = arguments?.getString("title")
    }

    override fun createPresenter() = IndexPresenter()

    override fun initView() {
        mAdapter = DynamicListAdapter(mList)
        // Only the "新主播" list shows prices; every other title hides them.
        mAdapter?.setPriceVis(title == "新主播")
        headerView = BHeaderView(requireContext())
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
            // Goes back to page 1 so the refresh reloads from the start, dropping however far
            // load-more had gone.
            pageNum = 1
            headerView?.query_bannerTop()
            query_user_list(1)
        }
        refreshLayout.setOnLoadMoreListener {
            query_user_list(2)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // No request is made without a view, since the callbacks use refreshLayout from it.
        if (view == null) return
        headerView?.query_bannerTop()
        query_user_list(1)
    }

    // what: 1 = refresh, 2 = load more
    private fun query_user_list(what: Int) {
        // One callback serves every query below, so all the lists page and refresh the same way.
        val callBack = object : ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog, false, false) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Stops the spinner of the kind of request that failed. pageNum is unchanged, so
                // the same page is tried again.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: MutableList<DynamicBean>?) {
                val list = result ?: mutableListOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    mList.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                mList.addAll(list)
                // Pages hold up to 10 rows. A full page moves pageNum on and keeps load-more on; a
                // shorter one, such as 3 rows, marks the list as finished.
                if (list.size >= 10) {
                    pageNum++
                    refreshLayout.setEnableLoadMore(true)
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                mAdapter?.notifyDataSetChanged()
            }
        }
        // pageNum is read when the request is sent, before onSuccess may advance it. Any other
        // title, null included, reaches the last branch, which calls query_user_register with 2,
        // the same as for "新主播".
        when (title) {
            "充值土豪榜" -> presenter.query_user_recharge(pageNum, callBack)
            "活跃用户" -> presenter.query_user_active(pageNum, callBack)
            "新注册用户" -> presenter.query_user_register(pageNum, 1, callBack)
            else -> presenter.query_user_register(pageNum, 2, callBack)
        }
    }
}
