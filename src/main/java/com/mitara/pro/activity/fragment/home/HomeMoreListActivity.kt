/*
 * Shows one section's users page by page in a two-column grid, with the section id read from the
 * launching intent. initData reads tabId and asks for page 1, so every later request carries that
 * same tabId. A pull refresh resets pageNum to 1, and a pull up asks for the current pageNum.
 * query_user_custom's callback replaces or appends to mList, advances pageNum after a full page of
 * 10, and notifies the adapter, which holds the same list. A tap on an item opens that user's
 * profile.
 */
package com.mitara.pro.activity.fragment.home

import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.DynamicListAdapter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.IndexPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_com_list.*

/**
 * The whole list of one home section (extras "tabId" and "title"), 10 a page in two columns.
 */
class HomeMoreListActivity : BaseActivity<IndexPresenter>() {

    private val mList = ArrayList<DynamicBean>()
    private var mAdapter: DynamicListAdapter? = null
    private var pageNum = 1
    // The section id sent with each request; it is 0 when the intent has no "tabId".
    private var tabId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_com_list
    }

    override fun createPresenter(): IndexPresenter {
        return IndexPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun setTitle() {
        // A missing "title" extra shows an empty title.
        title_name.text = intent.getStringExtra("title") ?: ""
        title_left_view.setImageResource(R.mipmap.icon_return_black)
    }

    override fun initView() {
        mAdapter = DynamicListAdapter(mList)
        RecyclerViewHelper.initRecyclerViewG(this, mRecyclerView, mAdapter, 2)
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun initData() {
        // This must be read before the first query below, because that query sends it.
        tabId = intent.getIntExtra("tabId", 0)
        // Only this first load passes true for isShowProgress; the pull gestures pass false.
        query_user_custom(1, true)
    }

    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
        // A null userId is passed on as 0L.
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            ProfileUtils.startActivity((adapter.getItem(position) as DynamicBean).userId ?: 0L)
        }
        refreshLayout.setOnRefreshListener {
            // This is reset before the call, because the request reads pageNum.
            pageNum = 1
            query_user_custom(1, false)
        }
        refreshLayout.setOnLoadMoreListener {
            query_user_custom(2, false)
        }
    }

    // what: 1 = refresh, 2 = load more
    private fun query_user_custom(what: Int, isShowProgress: Boolean) {
        presenter.query_user_custom(pageNum, 10, tabId, object :
            ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog, isShowProgress, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Only the gesture that started the request is ended, and the list is left
                // unchanged.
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
                // For example, a first page of 10 makes pageNum 2 and keeps load more on; a page
                // of 4 turns it off with no more data.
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

    override fun onRetryBtnClick() {
    }
}
