/*
 * Shows a paged list of GratuityBean items for the user whose id arrives in the intent as
 * "targetUserId", fetched through ProfilePresenter ten at a time. initData loads page 1, the
 * refresh listener reloads from page 1 and the load-more listener asks for the next page. All
 * three go through query_gratuity_list, whose callback fills the shared mList and notifies the
 * adapter built over it in initView.
 */
package com.mitara.pro.activity.profile

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mitara.pro.R
import com.mitara.pro.adapter.GratuityListAdapter
import com.mitara.pro.bean.GratuityBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.ProfilePresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_com_list.*

/**
 * 亲密礼物
 */
class GratuityListActivity : BaseActivity<ProfilePresenter>() {

	/**
	 * 用户ID
	 */
	private var targetUserId = 0L

	override fun initData() {
		// 0 is both the default and the "no user" value; with it a toast is shown and nothing is
		// queried.
		targetUserId = intent.getLongExtra("targetUserId", targetUserId)
		if (targetUserId == 0L) {
			ToastUtils.showShort("该用户因违规已被封禁")
			return
		}
		query_gratuity_list(1, pageNum, true, true)
	}

	private val mList = ArrayList<GratuityBean>()
	private var mAdapter: GratuityListAdapter? = null
	private var pageNum = 1

	// what: 1 刷新, 2 加载更多
	private fun query_gratuity_list(
		what: Int,
		pageNum: Int,
		isShowProgress: Boolean,
		isCancel: Boolean
	) {
		// The page size of 10 here must match the >= 10 checks below, which decide whether another
		// page may exist.
		presenter.query_gratuity_list(
			targetUserId,
			pageNum,
			10,
			object : ProgressDialogCallBack<List<GratuityBean>>(
				mProgressDialog,
				isShowProgress,
				isCancel
			) {
				override fun onError(e: ApiException) {
					super.onError(e)
					ToastUtils.showShort(e.message)
					// The what flag picks which animation to stop, so the layout isn't left
					// spinning after a failure.
					if (what == 2) {
						refreshLayout.finishLoadMore()
					} else {
						refreshLayout.finishRefresh()
					}
				}

				override fun onSuccess(result: List<GratuityBean>) {
					if (what == 1) {
						refreshLayout.finishRefresh()
						mList.clear()
						mList.addAll(result)
						if (result.size >= 10) {
							// The parameter pageNum shadows the field, hence the qualified name.
							// Example: a refresh returning 10 items moves the field to 2, so the
							// next load-more asks for page 2; a return of 4 marks the list as
							// having no more data.
							this@GratuityListActivity.pageNum++
							refreshLayout.setEnableLoadMore(true)
						} else {
							refreshLayout.finishLoadMoreWithNoMoreData()
						}
					} else {
						mList.addAll(result)
						if (result.size >= 10) {
							this@GratuityListActivity.pageNum++
							refreshLayout.finishLoadMore()
						} else {
							refreshLayout.finishLoadMoreWithNoMoreData()
						}
					}
					mAdapter?.notifyDataSetChanged()
				}
			}
		)
	}

	override fun initListener() {
		title_left_view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				finish()
			}

		})
		refreshLayout.setOnRefreshListener(object : OnRefreshListener {
			override fun onRefresh(it: RefreshLayout) {
				// Reset before the query so the refresh asks for page 1 and its success replaces
				// mList.
				pageNum = 1
				query_gratuity_list(1, pageNum, false, false)
			}

		})
		refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
			override fun onLoadMore(it: RefreshLayout) {
				query_gratuity_list(2, pageNum, false, false)
			}
		})
	}

	override fun initView() {
		mAdapter = GratuityListAdapter(mList)
		RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mAdapter)
	}

	override fun setTitle() {
		title_name.text = "亲密礼物"
		title_left_view.setImageResource(R.mipmap.icon_return_black)
	}

	override fun onRetryBtnClick() {
	}

	override fun createPresenter(): ProfilePresenter {
		return ProfilePresenter()
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_com_list
	}

	override fun useLoadSir(): Boolean {
		return false
	}

}
