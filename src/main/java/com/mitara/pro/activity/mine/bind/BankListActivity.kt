/*
 * Shows a paged list of banks fetched through BindPresenter and returns the chosen bank's title to
 * the caller. initView wraps the shared mList in the adapter, and initData then loads page 1 with
 * a progress dialog. Pull-to-refresh replaces the list, while load-more appends to it. Both end
 * the matching refresh-layout animation on success and on error. Tapping an item sets result code
 * 200 with a "bankName" extra and closes the screen.
 */
package com.mitara.pro.activity.mine.bind

import android.content.Intent

import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.adapter.BankListAdapter
import com.mitara.pro.bean.BankBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.BindPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_com_list.*

/**
 * 查看银行列表
 */
class BankListActivity : BaseActivity<BindPresenter>() {

    private val mList = ArrayList<BankBean>()
    private var mAdapter: BankListAdapter? = null
    // Page sent with the next request; only refresh resets it to 1, and only a load-more returning
    // at least 10 items advances it.
    private var pageNum = 1
    override fun initData() {
        query_bank_list(1, pageNum, true, true)
    }

    override fun initListener() {
        title_left_view.setOnClickListener {
            finish()
        }

        refreshLayout.setOnRefreshListener {
            pageNum = 1
            query_bank_list(1, pageNum, false, false)
        }
        refreshLayout.setOnLoadMoreListener {
            query_bank_list(2, pageNum, false, false)
        }

        // The safe call means no click listener is attached unless initView has already created
        // mAdapter.
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            if (!FastClickUtil.isFastClick()) {
                val item = adapter?.getItem(position) as BankBean
                val intent = Intent()
                intent.putExtra("bankName", item.title)
                // The caller reads the selected title from the "bankName" extra under result code
                // 200.
                setResult(200, intent)
                finish()
            }
        }
    }

    override fun initView() {
        refreshLayout.setEnableLoadMore(false)
        mAdapter = BankListAdapter(mList)
        mAdapter?.isUseEmpty = true
        mAdapter?.setEmptyView(R.layout.layout_empty)
        RecyclerViewHelper.initRecyclerViewV(
            this, mRecyclerView,
            mAdapter
        )
    }

    override fun setTitle() {
        title_name.text = "银行"
    }

    override fun useLoadSir(): Boolean = false

    override fun onRetryBtnClick() {

    }

    override fun getLayoutId(): Int = R.layout.activity_com_list

    override fun createPresenter(): BindPresenter = BindPresenter()

    // what: 1 = refresh / first load, 2 = load more
    private fun query_bank_list(what: Int, pageNum: Int, isShowProgress: Boolean, isCancel: Boolean) {
        presenter.query_bank_list(
            pageNum,
            object : ProgressDialogCallBack<List<BankBean>>(mProgressDialog, isShowProgress, isCancel) {
                override fun onSuccess(t: List<BankBean>) {
                    // what 1 replaces mList wholesale; any other value appends to it.
                    when (what) {
                        1 -> {
                            refreshLayout.finishRefresh()
                            mList.clear()
                            mList.addAll(t)
                        }
                        else -> {
                            mList.addAll(t)
                            // For example, with pageNum 1, a load-more returning 10 items moves it
                            // to 2, while 7 items marks no more data and leaves it at 1.
                            if (t.size >= 10) {
                                this@BankListActivity.pageNum++
                                refreshLayout.finishLoadMore()
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    // The adapter holds mList itself, so one notify redraws after either branch.
                    mAdapter?.notifyDataSetChanged()
                }

                override fun onError(e: ApiException) {
                    super.onError(e)
                    ToastUtils.showShort(e.message)
                    // Stops whichever animation started this request; mList is left unchanged on
                    // failure.
                    when (what) {
                        2 -> {
                            refreshLayout.finishLoadMore()
                        }
                        else -> {
                            refreshLayout.finishRefresh()
                        }
                    }
                }
            })
    }

}
