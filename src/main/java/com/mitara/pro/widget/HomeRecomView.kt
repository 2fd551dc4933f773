/*
 * Fetches recommended users for a tab through IndexPresenter and lists them in a two-column
 * RecyclerView. Clicking a user opens that profile, and tv_more passes the tab id and title to
 * HomeMoreListActivity. mList is shared with the adapter and replaced whole on each successful
 * query. Only the two-argument constructor inflates the layout and builds the adapter; the other
 * constructors leave mAdapter null and the view empty.
 */
package com.mitara.pro.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.mitara.pro.R
import com.mitara.pro.activity.fragment.home.HomeMoreListActivity
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.adapter.DynamicListAdapter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.IndexPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.subsciber.IProgressDialog

/**
 * The recommended row of the active tab: up to four users of the recommended menu entry in two
 * columns, hidden when there are none; "更多" opens the whole list.
 * Like HomeHotView, it must be inflated from XML (the two-argument constructor).
 */
class HomeRecomView : LinearLayout {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_active_recom_view, this)
        // The adapter holds mList itself, so later changes to mList only need a notify to appear.
        mAdapter = DynamicListAdapter(mList)
        RecyclerViewHelper.initRecyclerViewG(context, findViewById(R.id.mRecyclerView), mAdapter, 2, false)
        // A user without an id opens the profile with id 0.
        mAdapter?.setOnItemClickListener { _, _, position ->
            ProfileUtils.startActivity(mList[position].userId ?: 0L)
        }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val bundle = Bundle()
            // The tab id is the one saved by the last query_user_custom call, or 0 before any
            // call.
            bundle.putInt("tabId", tabId)
            bundle.putString("title", "推荐")
            ActivityUtils.startActivity(bundle, HomeMoreListActivity::class.java)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val mList = ArrayList<DynamicBean>()
    private var mAdapter: DynamicListAdapter? = null
    private var tabId: Int = 0

    fun query_user_custom(presenter: IndexPresenter, recomTabId: Int, mProgressDialog: IProgressDialog) {
        // Saved first so that tv_more opens the same tab this query fills.
        tabId = recomTabId
        presenter.query_user_custom(1, 4, recomTabId, object :
            ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog, false, false) {
            override fun onSuccess(result: MutableList<DynamicBean>?) {
                // The list and its visibility are changed through the view's UI thread queue,
                // where the adapter also reads mList.
                post {
                    mList.clear()
                    result?.let { mList.addAll(it) }
                    // An empty or null result hides the whole row.
                    visibility = if (mList.isEmpty()) View.GONE else View.VISIBLE
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })
    }
}
