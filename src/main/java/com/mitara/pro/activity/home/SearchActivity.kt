/*
 * Searches users by the typed keyword and lists them page by page, passing the keyword to the
 * adapter. search() checks and stores the keyword, resets pageNum and requests page 1. A pull
 * refresh repeats that for the stored keyword, and a pull up asks for the current pageNum.
 * search_user's callback replaces or appends to mList, advances pageNum after a full page of 10,
 * and notifies the adapter. Load more stays off until a first page comes back full.
 */
package com.mitara.pro.activity.home

import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.SearchUserAdapter
import com.mitara.pro.bean.comm.BaseUserInfoAbstract
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.IndexPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_search.*

/**
 * 搜索用户: nicknames matching the keyword, 10 a page, the keyword highlighted; a tap opens the
 * profile.
 */
class SearchActivity : BaseActivity<IndexPresenter>() {

    private val mList = ArrayList<BaseUserInfoAbstract>()
    private var mAdapter: SearchUserAdapter? = null
    private var pageNum = 1
    // The last searched text. It is null until the first search, and later requests use it rather
    // than whatever the field holds now.
    private var keyword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun createPresenter(): IndexPresenter {
        return IndexPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun setTitle() {
    }

    override fun initView() {
        mAdapter = SearchUserAdapter(mList)
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mAdapter)
        mAdapter?.setEmptyView(R.layout.layout_empty)
        // Load more stays off until a full first page turns it on in the callback.
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
    }

    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
        tv_search.setOnClickListener { search() }
        // Only the keyboard's search action is consumed; any other action returns false and keeps
        // its default handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as BaseUserInfoAbstract
            // A null userId is passed on as 0L.
            ProfileUtils.startActivity(item.userId ?: 0L)
        }
        refreshLayout.setOnRefreshListener {
            // Nothing to refresh before the first search.
            if (keyword == null) {
                refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            // This is reset before the request, because the request reads pageNum.
            pageNum = 1
            search_user(1, false)
        }
        refreshLayout.setOnLoadMoreListener {
            search_user(2, false)
        }
    }

    private fun search() {
        // Surrounding spaces are dropped, so input made only of spaces counts as empty.
        val content = et_search.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.showShort("请输入搜索内容")
            return
        }
        KeyboardUtils.hideSoftInput(et_search)
        // This is stored before the call, so search_user sends it and the callback hands the same
        // text to the adapter.
        keyword = content
        pageNum = 1
        // A typed search passes true for isShowProgress, while refresh and load more pass false.
        search_user(1, true)
    }

    // what: 1 = first page, 2 = load more
    private fun search_user(what: Int, isShowProgress: Boolean) {
        presenter.search_user(pageNum, keyword, object :
            ProgressDialogCallBack<MutableList<BaseUserInfoAbstract>>(mProgressDialog, isShowProgress, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Only the gesture that started the request is ended, and the results already
                // shown stay.
                if (what == 2) refreshLayout.finishLoadMore() else refreshLayout.finishRefresh()
            }

            override fun onSuccess(result: MutableList<BaseUserInfoAbstract>?) {
                val list = result ?: mutableListOf()
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    mList.clear()
                    // The keyword is set only along with a first page, so appended pages share the
                    // keyword the list started with.
                    mAdapter?.setKeyword(keyword)
                } else {
                    refreshLayout.finishLoadMore()
                }
                mList.addAll(list)
                // A full page of 10 means another may follow.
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
