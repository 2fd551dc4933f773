/*
 * Lists the price options for one type, lets the user pick a single row, and sends that choice to
 * the server. newInstance stores the type in the arguments and getArgument reads it back;
 * onLazyInitView and pull-to-refresh both load rows through grade_price_list. Each row has two
 * flags: check is the local highlight, tracked by mPosition, and select marks the option the
 * server accepted after set_up_price succeeds. The confirm button is coloured and enabled through
 * filterCheck, which reads mPosition.
 */
package com.mitara.pro.activity.mine.fragment

import android.os.Bundle
import android.widget.Button
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mitara.pro.R
import com.mitara.pro.adapter.SettingPriceListAdapter
import com.mitara.pro.bean.SettingPriceBean
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.SettingPricePresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class SettingPriceFragment : BaseFragment<SettingPricePresenter>() {
    companion object {
        fun newInstance(type: Int): SettingPriceFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val mFragment = SettingPriceFragment()
            mFragment.arguments = bundle
            return mFragment
        }
    }

    var mAdapter: SettingPriceListAdapter? = null
    val mList = ArrayList<SettingPriceBean>()

    /**
     * Holds 1 until getArgument runs; if the arguments lack the key, the value read is 0.
     */
    private var type = 1

    /**
     * Index in mList of the checked row, or -1 when no row is checked.
     */
    var mPosition = -1
    override fun getLayoutId() = R.layout.fragment_setting_price

    override fun getArgument() {
        arguments?.let {
            type = it.getInt("type", 0)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        // Single choice: with mPosition 2, tapping row 5 unchecks row 2, checks row 5 and sets
        // mPosition to 5. Tapping row 5 again changes nothing, so a tap can never clear the pick.
        mAdapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as SettingPriceBean
            if (mPosition != -1) {//已有选中
                if (mPosition != position) {//点击了非选中
                    mList[mPosition].check = 0
                    adapter.notifyItemChanged(mPosition)
                    //新选中
                    mList[position].check = 1
                    adapter.notifyItemChanged(position)
                    mPosition = position
                }
            } else {
                //新选中
                mList[position].check = 1
                adapter.notifyItemChanged(position)
                mPosition = position
            }
            // The button state is redrawn after every tap so that it follows mPosition.
            filterCheck()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A refresh reloads the same type without a progress dialog.
            grade_price_list(1, type, false, false)
        }
        requireView().findViewById<SuperButton>(R.id.sb_confirm).setOnClickListener {
            // Nothing is sent while no row is picked.
            if (mPosition != -1) {
                val id = mList[mPosition].id
                presenter.set_up_price(id, object : SimpleCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        // Select is cleared on every row, and the accepted row is found again by
                        // id rather than by position, so if a refresh replaced the rows in the
                        // meantime, a missing id marks nothing.
                        mList.forEach {
                            it.select = 0
                        }
                        mList.find { it.id == id }?.select = 1
                        mAdapter?.notifyDataSetChanged()
                        // A success message is shown only after the server accepts the choice; an
                        // error shows the server's message instead.
                        ToastUtils.showShort("设置成功")
                    }

                    override fun onError(e: ApiException?) {
                        ToastUtils.showShort(e?.message)
                    }

                })
            }
        }
    }

    override fun initView() {
        mAdapter = SettingPriceListAdapter(mList)
        mAdapter?.setEmptyView(R.layout.layout_empty)

        RecyclerViewHelper.initRecyclerViewV(activity, requireView().findViewById(R.id.mRecyclerView), mAdapter)

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load shows a progress dialog that the user can cancel.
        grade_price_list(1, type, true, true)
    }

    override fun createPresenter() = SettingPricePresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun grade_price_list(what: Int, type: Int, isShowProgress: Boolean, isCancel: Boolean) {
        // The value of what picks which refresh-layout animation to finish, on both failure and
        // success.
        presenter.grade_price_list(type, object : ProgressDialogCallBack<List<SettingPriceBean>>(mProgressDialog, isShowProgress, isCancel) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
                if (what == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
                if (what == 2) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }

            override fun onSuccess(result: List<SettingPriceBean>) {
                // Only what == 1 replaces the rows; for any other value the adapter is just
                // notified.
                if (what == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    mList.clear()
                    mList.addAll(result)
                    // The new rows come unpicked, so the pick made on the old rows is dropped.
                    mPosition = -1
                    filterCheck()
                }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    // Enables the confirm button only while an item is selected
    private fun filterCheck() {
        if (mPosition != -1) {
            // The same view is used as a SuperButton for its colour and as a Button for its
            // enabled flag: accent colour when a row is picked, grey and disabled when none is.
            requireView().findViewById<SuperButton>(R.id.sb_confirm).setShapeSolidColor(ColorUtils.getColor(R.color.colorAccent)).setUseShape()
            requireView().findViewById<Button>(R.id.sb_confirm).isEnabled = true
        } else {
            requireView().findViewById<SuperButton>(R.id.sb_confirm).setShapeSolidColor(ColorUtils.getColor(R.color.gary_cc)).setUseShape()
            requireView().findViewById<Button>(R.id.sb_confirm).isEnabled = false
        }
    }
}
