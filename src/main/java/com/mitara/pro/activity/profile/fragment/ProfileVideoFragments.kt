/*
 * Lists one user's videos and opens VideoListActivity at the tapped item. The user id comes from
 * the arguments, the adapter is built in initView, the click listener is attached in initListener,
 * and the first load happens in onLazyInitView. query_user_videos is public so the host can reload
 * it, and each reply stops the host's pull-to-refresh spinner.
 */
package com.mitara.pro.activity.profile.fragment

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mivalio.progect.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mitara.pro.R
import com.mitara.pro.activity.profile.VideoListActivity
import com.mitara.pro.adapter.ProfileVideoAdapter
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.ProfilePresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_profile_video.view.*

class ProfileVideoFragments : BaseFragment<ProfilePresenter>() {

    private var targetUserId: Long = 0

    companion object {
        /**
         * A null id is stored as 0.
         */
        fun newInstance(targetUserId: Long?) = ProfileVideoFragments().apply {
            arguments = Bundle().apply {
                putLong("targetUserId", targetUserId?:0)
            }
        }
    }
    // Shared with the adapter and passed whole to VideoListActivity, so it is cleared and refilled
    // in place.
    private val mList = ArrayList<ResourcesBean>()
    private var mAdapter: ProfileVideoAdapter? = null
    private var parentRefreshLayout: SmartRefreshLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile_video
    }

    override fun initView() {
        mAdapter = ProfileVideoAdapter(mList)
        RecyclerViewHelper.initRecyclerViewG(activity, requireView().mRecyclerView, mAdapter,2)
        // The placeholder layout appears while mList is empty, including before the first reply.
        mAdapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun getArgument() {
        arguments?.let {
            targetUserId = it.getLong("targetUserId", 0)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        // Relies on initView having created mAdapter; if it is still null, the ?. call skips
        // registering the listener without any error.
        mAdapter?.setOnItemClickListener(){_,_,position->
            if (!FastClickUtil.isFastClick()){
                val bundle = Bundle()
                // The receiver gets the full list plus the tapped index, e.g. position 3 opens the
                // fourth video with the others available.
                bundle.putParcelableArrayList("list",mList)
                bundle.putInt("position",position)
                ActivityUtils.startActivity(bundle,VideoListActivity::class.java)
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Refresh layout of the hosting profile activity
        parentRefreshLayout = activity?.findViewById(R.id.mRefreshLayout)
        query_user_videos()
    }

    fun query_user_videos() {
        presenter.query_user_videos(targetUserId,object : ProgressDialogCallBack<List<ResourcesBean>>(mProgressDialog,false,false){
            override fun onSuccess(t: List<ResourcesBean>) {
                activity?.runOnUiThread {
                    parentRefreshLayout?.finishRefresh()
                    // Each reply replaces the whole list rather than appending to it.
                    mList.clear()
                    mList.addAll(t)
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                // Unlike the profile info fragment, failures here are also shown as a toast.
                ToastUtils.showShort(e.message)
                parentRefreshLayout?.finishRefresh()
            }
        })
    }
    override fun createPresenter(): ProfilePresenter = ProfilePresenter()
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
