/*
 * Lists the user's bills page by page and opens a bill's details on tap. initData requests page 1
 * with isShowProgress true, while pull refresh (which resets pageNum to 1) and pull up (which asks
 * for the current pageNum) both pass false. query_bill_list's callback replaces or appends to
 * mList, advances pageNum after a full page of 10, and notifies the adapter, which shares the
 * list. The details screen receives the tapped BillBean as a Parcelable under "billBean".
 */
package com.mitara.pro.activity.mine.wallet

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.adapter.BillListAdapter
import com.mitara.pro.bean.BillBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.WalletPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_com_list.*

/**
 * 明细: the user's bills, 10 a page; a tap opens the bill's details.
 */
class BillListActivity : BaseActivity<WalletPresenter>() {

    private val mList = ArrayList<BillBean>()
    private var mAdapter: BillListAdapter? = null
    private var pageNum = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_com_list
    }

    override fun createPresenter(): WalletPresenter {
        return WalletPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun setTitle() {
        title_name.text = "明细"
        title_left_view.setImageResource(R.mipmap.icon_return_black)
    }

    override fun initView() {
        mAdapter = BillListAdapter(mList)
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mAdapter)
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun initData() {
        // The first page is requested when data init runs, and it is the only call that passes
        // true for isShowProgress.
        query_bill_list(1, true)
    }

    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val bundle = Bundle()
            bundle.putParcelable("billBean", adapter.getItem(position) as BillBean)
            ActivityUtils.startActivity(bundle, BillDetailsActivity::class.java)
        }
        refreshLayout.setOnRefreshListener {
            // This is reset before the request, because the request reads pageNum.
            pageNum = 1
            query_bill_list(1, false)
        }
        refreshLayout.setOnLoadMoreListener {
            query_bill_list(2, false)
        }
    }

    // what: 1 = refresh, 2 = load more
    private fun query_bill_list(what: Int, isShowProgress: Boolean) {
        // The request sends only pageNum; the page size of 10 checked below is not passed from
        // here.
        presenter.query_bill_list(pageNum, object :
            ProgressDialogCallBack<List<BillBean>>(mProgressDialog, isShowProgress, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Only the gesture that started the request is ended, and the list is left
                // unchanged.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: List<BillBean>?) {
                val list = result ?: listOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    mList.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                mList.addAll(list)
                // For example, 10 bills on page 1 make pageNum 2 and keep load more on; 3 bills
                // end loading with no more data.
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
