/*
 * Shows a paged list of the user's fans, fetched through FollowPresenter into mList, which the
 * adapter displays directly. The first lazy load and pull-to-refresh fetch page 1 and replace the
 * list, while load-more appends the next page. pageNum moves forward only when a page comes back
 * full. Each row's follow button toggles follow state through add_follow or cancel_follow, and the
 * avatar opens that user's profile. initListener works on mAdapter, so its listeners take effect
 * only after initView has created the adapter.
 */
package com.mitara.pro.activity.mine.fragment

import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.FollowAndFansListAdapter
import com.mitara.pro.bean.FollowBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.FollowPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_home_follow.*

class FansFragment : BaseFragment<FollowPresenter>() {

    companion object {
        fun newInstance(): FansFragment {
            return FansFragment()
        }
    }

    private var mAdapter: FollowAndFansListAdapter? = null
    private val mList = arrayListOf<FollowBean>()
    // Next page to request: it starts at 1, refresh resets it to 1, and each full page advances it
    // by one.
    private var pageNum = 1

    /**
     * 我的粉丝数据
     */
    private fun query_user_fan(what: Int, pageNum: Int, isShowProgress: Boolean, isCancel: Boolean) {
        // The what value picks the mode: 1 replaces mList (first load or refresh) and 2 appends
        // (load more). On error, only the matching refresh or load-more indicator is closed.
        presenter!!.query_user_fan(pageNum, object : ProgressDialogCallBack<List<FollowBean>>(mProgressDialog, isShowProgress, isCancel) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                if (what == 2) {
                    refreshLayout.finishLoadMore()
                } else {
                    refreshLayout.finishRefresh()
                }
            }

            override fun onSuccess(result: List<FollowBean>) {
                if (what == 1) {
                    refreshLayout.finishRefresh()
                    mList.clear()
                    mList.addAll(result)
                    // A page of 10 or more counts as full. For example, if 10 items arrive,
                    // pageNum becomes 2 and load-more stays on. If 7 arrive, no more data is shown
                    // and pageNum stays at 1.
                    if (result.size >= 10) {
                        // The qualifier is needed because the pageNum parameter shadows the field.
                        this@FansFragment.pageNum++
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    mList.addAll(result)
                    if (result.size >= 10) {
                        this@FansFragment.pageNum++
                        refreshLayout.finishLoadMore()
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun getArgument() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_follow
    }

    override fun initView() {
        // The adapter holds mList itself, so the callbacks change mList and then notify the
        // adapter instead of passing it new data.
        mAdapter = FollowAndFansListAdapter(mList, 2)
        mAdapter?.addChildClickViewIds(R.id.riv_header, R.id.sp_follow)
        RecyclerViewHelper.initRecyclerViewV(activity, mRecyclerView, mAdapter)
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun initData() {
    }

    override fun initListener() {
        //设置点击事件
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (!FastClickUtil.isFastClick()) {
                val bean = adapter.getItem(position) as FollowBean
                if (view.id == R.id.sp_follow) {
                    // Any state other than 0 goes to the cancel branch.
                    if (bean.attentionState == 0) {//未关注 点击关注
                        presenter!!.add_follow(bean.userId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
                            override fun onSuccess(result: Any?) {
                                // Local state changes only after the server call succeeds, so the
                                // row changes only when the follow request has gone through.
                                mList[position].attentionState = 1
                                adapter.notifyItemChanged(position)
                            }
                        })
                    } else {//已经关注了 点击取消关注
                        presenter!!.cancel_follow(bean.userId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
                            override fun onSuccess(result: Any?) {
                                mList[position].attentionState = 0
                                adapter.notifyItemChanged(position)
                            }
                        })
                    }
                } else if (view.id == R.id.riv_header) {
                    // A null userId is passed on as 0L.
                    ProfileUtils.startActivity(bean.userId ?: 0L)
                }
            }
        }
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            // Refresh uses no progress dialog because the pull-to-refresh header already shows
            // that loading is in progress.
            query_user_fan(1, pageNum, false, false)
        }
        refreshLayout.setOnLoadMoreListener {
            // This sends the pageNum that the last full page already advanced, so it asks for the
            // next unseen page.
            query_user_fan(2, pageNum, false, false)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Only this first load shows a cancellable progress dialog.
        query_user_fan(1, pageNum, true, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): FollowPresenter {
        return FollowPresenter()
    }
}
