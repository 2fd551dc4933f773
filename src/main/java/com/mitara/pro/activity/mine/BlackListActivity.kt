/*
 * Shows the user's blacklist as a paged list that supports refresh and load-more. query_user_black
 * fetches a page through BlackPresenter into mList, and BlackListAdapter renders mList. A mode of
 * 1 replaces the list and a mode of 2 appends to it. A page of 10 or more rows advances pageNum
 * and keeps load-more open, while a shorter page ends paging. Tapping delete asks for confirmation
 * through DialogComm, then calls cancel_black and drops the row on success. Tapping the avatar
 * opens the profile.
 */
package com.mitara.pro.activity.mine

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.adapter.BlackListAdapter
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.bean.BlackBean
import com.mitara.pro.dialog.DialogComm
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.BlackPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_com_list.*

class BlackListActivity : BaseActivity<BlackPresenter>() {
    override fun createPresenter(): BlackPresenter = BlackPresenter()

    override fun getLayoutId(): Int = R.layout.activity_com_list

    private var mAdapter: BlackListAdapter? = null

    // The adapter holds this same list, so every change here must be followed by an adapter notify
    // call.
    private val mList: MutableList<BlackBean> = mutableListOf()
    // Next page to request. It advances only after a full page arrives.
    private var pageNum = 1
    // what selects the mode: 1 is refresh and anything else is load-more. The two flags go to
    // ProgressDialogCallBack and control its progress dialog.
    private fun query_user_black(what : Int,pageNum : Int,isShowProgress : Boolean, isCancel : Boolean){
        presenter.query_user_black(pageNum, object : ProgressDialogCallBack<List<BlackBean>>(mProgressDialog,isShowProgress,isCancel) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                // Stops whichever indicator started the request. pageNum is left unchanged, so a
                // retry asks for the same page.
                if(what == 2){
                    refreshLayout.finishLoadMore()
                }else{
                    refreshLayout.finishRefresh()
                }

            }

            override fun onSuccess(result: List<BlackBean>) {
                if(what == 1){
                    refreshLayout.finishRefresh()
                    mList.clear()
                    mList.addAll(result)
                    // Example: with pageNum 1, 10 rows set pageNum to 2 and enable load-more. 7
                    // rows mark that no more data remains.
                    if(result.size >=10){
                        this@BlackListActivity.pageNum ++
                        refreshLayout.setEnableLoadMore(true)
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }else{
                    // Load-more appends rows after the existing ones.
                    mList.addAll(result)
                    if(result.size >=10){
                        this@BlackListActivity.pageNum ++
                        refreshLayout.finishLoadMore()
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        // The first load shows a cancellable progress dialog. Refresh and load-more pass false, so
        // they rely on the layout's own indicators.
        query_user_black(1,pageNum,true,true)
    }

    override fun initListener() {
        // Child views must be registered here before the child click listener receives their taps.
        // If mAdapter is still null, these calls do nothing.
        mAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_avatar)
        title_left_view.setOnClickListener {
            finish()
        }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if(!FastClickUtil.isFastClick()){
                // The position is captured at tap time and later used for removal once the server
                // confirms.
                val bean = adapter.getItem(position)!! as BlackBean
                when (view.id) {
                    R.id.iv_delete -> {
                        DialogComm(this@BlackListActivity, "将此人从黑名单中移除", listener = View.OnClickListener {
                            presenter.cancel_black(bean.userId, object : ProgressDialogCallBack<Any>(mProgressDialog,true,true) {
                                override fun onError(e: ApiException) {
                                    super.onError(e)
                                    ToastUtils.showShort(e.message)
                                }
                                override fun onSuccess(response: Any) {
                                    mList.removeAt(position)
                                    adapter.notifyItemRemoved(position)
                                }
                            })
                        })
                    }
                    R.id.iv_avatar ->{
                        // A null userId becomes 0.
                        ProfileUtils.startActivity(bean.userId?:0)
                    }
                    else -> {
                    }
                }
            }

        }
        refreshLayout.setOnRefreshListener {
            // The page is reset before the query so that refresh always requests page 1.
            pageNum = 1
            query_user_black(1,pageNum,false,false)
        }
        refreshLayout.setOnLoadMoreListener {
            // Uses the pageNum that the last full page already advanced.
            query_user_black(2,pageNum,false,false)
        }
    }

    override fun initView() {
        mAdapter = BlackListAdapter(mList)
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mAdapter)
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun setTitle() {
        title_left_view.setImageResource(R.mipmap.icon_return_black)
        title_name.text = "黑名单"
    }

    override fun onRetryBtnClick() {
    }

    override fun useLoadSir(): Boolean = false
}
