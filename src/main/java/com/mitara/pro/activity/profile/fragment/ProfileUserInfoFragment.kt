/*
 * Shows a user's basic profile details and, for user type 2, a preview of their gratuity entries.
 * getArgument reads the ProfileBean from the arguments, onLazyInitView renders it through setData,
 * and the host may call setData again with a new bean. Gift loading goes through ProfilePresenter,
 * and both success and error stop the host activity's pull-to-refresh spinner.
 */
package com.mitara.pro.activity.profile.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.mivalio.progect.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mitara.pro.R
import com.mitara.pro.activity.profile.GratuityListActivity
import com.mitara.pro.adapter.ProfileGiftListAdapter
import com.mitara.pro.bean.GratuityBean
import com.mitara.pro.bean.ProfileBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.ProfilePresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_user_info.*
import kotlinx.android.synthetic.main.fragment_user_info.view.*

class ProfileUserInfoFragment : BaseFragment<ProfilePresenter>() {

    // Id sent to the gift query and to GratuityListActivity; stays 0 when no bean or no userId was
    // supplied.
    private var targetUserId:Long = 0
    companion object {
        fun newInstance(profileBean: ProfileBean?) = ProfileUserInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable("profileBean", profileBean)
            }
        }
    }
    private var profileBean: ProfileBean? = null
    // Backing list held by the gift adapter; it is refilled in place so the adapter keeps seeing
    // the same instance.
    private val mListGift = ArrayList<GratuityBean>()
    private var profileGiftListAdapter:ProfileGiftListAdapter? = null
    private var parentRefreshLayout: SmartRefreshLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_info
    }

    override fun initView() {
    }

    override fun getArgument() {
        arguments?.let {
            profileBean = it.getParcelable("profileBean")
            this.targetUserId = profileBean?.userId?:0
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        // Opens the full gratuity list for the same user this fragment shows.
        requireView().iv_more.setOnClickListener {
            val bundle = Bundle()
            bundle.putLong("targetUserId",targetUserId)
            ActivityUtils.startActivity(bundle,GratuityListActivity::class.java)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Refresh layout of the hosting profile activity
        parentRefreshLayout = activity?.findViewById(R.id.mRefreshLayout)
        setData(profileBean)

    }

    @SuppressLint("SetTextI18n")
    fun setData(profileBean: ProfileBean?) {
        // Replaces the stored bean but leaves targetUserId as it was set from the arguments.
        this.profileBean = profileBean
        profileBean?.let {
            // Gender 0 hides the row; 2 shows the first label, and any other nonzero value shows
            // the second.
            if (it.gender==0){
                tv_gender.visibility = View.GONE
            }else{
                tv_gender.visibility = View.VISIBLE
                tv_gender.text = "性别：${if (it.gender==2) "女" else  "男"}"
            }

            if (TextUtils.isEmpty(it.city)){
                tv_city.visibility = View.GONE
            }else{
                tv_city.visibility = View.VISIBLE
                // The distance is appended even when it is zero, e.g. city X with distance 3 reads
                // as "X 3km".
                tv_city.text = "位置：${it.city} ${it.distance}km"
            }
            // Age 0 is treated as unknown and hides the row.
            if (it.age==0){
                tv_age.visibility = View.GONE
            }else{
                tv_age.visibility = View.VISIBLE
                tv_age.text = "年龄：${it.age}"
            }

            // Unlike the other rows, the intro row is never hidden; an empty intro shows a fixed
            // placeholder.
            if (TextUtils.isEmpty(it.intro)){
                tv_intro.text = "自我介绍：TA很懒，没有留下介绍哟"
            }else{
                tv_intro.text = "自我介绍：${it.intro}"
            }

            // The gift list is only shown for user type 2
            if (it.userType==2){
                query_gratuity_list()
            }else{
                layout_gift.visibility = View.GONE
            }
        }
    }

    private fun query_gratuity_list() {

        // Requests with 1 and 5; the 5 lines up with the size check below that reveals iv_more.
        presenter.query_gratuity_list(targetUserId,1,5,object :ProgressDialogCallBack<List<GratuityBean>>(mProgressDialog,false,false){
            override fun onSuccess(t: List<GratuityBean>?) {
                // If the fragment is detached, activity is null and the whole result, including
                // finishRefresh, is dropped.
                activity?.runOnUiThread {
                    parentRefreshLayout?.finishRefresh()
                    // A null or empty result hides the whole gift section.
                    if (t.isNullOrEmpty()){
                        layout_gift.visibility = View.GONE
                    }else{
                        layout_gift.visibility = View.VISIBLE
                        // The adapter is built once, on the first non-empty result, and reused on
                        // later refreshes.
                        if (profileGiftListAdapter==null){
                            profileGiftListAdapter = ProfileGiftListAdapter(mListGift)
                            RecyclerViewHelper.initRecyclerViewH(activity,mRvGift,profileGiftListAdapter)
                        }
                        mListGift.clear()
                        mListGift.addAll(t)
                        profileGiftListAdapter?.notifyDataSetChanged()
                        // A full preview page means there may be more entries
                        if (mListGift.size>=5){
                            iv_more.visibility = View.VISIBLE
                        }else{
                            iv_more.visibility = View.GONE
                        }
                    }

                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                // Without this, the host's refresh spinner would keep spinning after a failed
                // request.
                parentRefreshLayout?.finishRefresh()
            }
        })
    }
    override fun createPresenter(): ProfilePresenter = ProfilePresenter()
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
