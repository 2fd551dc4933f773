/*
 * Lets the user act on a list of media resources passed in through the intent, either picking one
 * as a cover or removing one or several. The intent's "state" extra picks the mode and "modeType"
 * decides whether deletion is single or batch. Item clicks change the check flag on entries in
 * mList. filter() then enables the confirm button, which sends the checked resource IDs to
 * AnchorResPresenter. On success the activity sets result code 200, and then either drops the
 * removed items from the list or closes.
 */
package com.mitara.pro.activity.mine.anchor

import android.annotation.SuppressLint
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.adapter.AnchorPhotoWallModifyAdapter
import com.mitara.pro.bean.AnchorResBean
import com.mitara.pro.enums.UserMediaResourceEnum
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.AnchorResPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_anchor_res_modify.*

class AnchorVideoListModifyActivity : BaseActivity<AnchorResPresenter>() {
    // Backing list shared with the adapter; each item's check flag is the single source of
    // selection for both the confirm button and the delete callbacks.
    private val mList = arrayListOf<AnchorResBean>()
    private var mAdapter: AnchorPhotoWallModifyAdapter? = null
    // 0 means cover-selection mode; any other value, including the default 1 when the extra is
    // absent, means delete mode.
    private var state = 0
    // Compared against UserMediaResourceEnum.VIDEO_SHOW.code to choose single-item deletion over
    // batch deletion.
    private var modeType: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_anchor_res_modify
    }

    override fun createPresenter(): AnchorResPresenter {
        return AnchorResPresenter()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun onRetryBtnClick() {

    }

    override fun setTitle() {
        title_left_view.setImageResource(R.mipmap.icon_return_black)
       modeType =
            intent.getIntExtra("modeType", 1)
    }

    override fun initView() {
        state = intent.getIntExtra("state", 1)
        val modeType =
            intent.getIntExtra("modeType", 1)
        if (state == 0) {
            title_name.text = "设置封面"
            sb_confirm.text = "确定"
        } else {
            title_name.text = "删除"
            sb_confirm.text = "确定删除"
        }
        // Cell width for the three-column grid: screen width minus 18dp of spacing, split three
        // ways; e.g. 1080 px with 18dp = 54 px at density 3 gives (1080 - 54) / 3 = 342 px.
        val width = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(18f)) / 3
        mAdapter = AnchorPhotoWallModifyAdapter(width, modeType, mList)
        RecyclerViewHelper.initRecyclerViewG(
            this,
            mRecyclerView,
            mAdapter,
            3
        )
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Replaces mList in place so the adapter, which already holds this list instance, sees the
        // new items; if the "data" extra is missing the grid stays empty.
        val data = intent.extras
        if (data != null) {
            val resList = data.getParcelableArrayList<AnchorResBean>("data")
            if (resList != null) {
                mList.clear()
                mList.addAll(resList)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initListener() {
        title_left_view.setOnClickListener {
            finish()
        }
        sb_confirm.setOnClickListener {
            if (state == 0) {
                // Cover mode keeps at most one item checked, so list holds zero or one entry here.
                val list = mList.filter { it.check }
                // Any checked item with applyState 1 blocks the cover request and a toast is shown
                // instead.
                if(list.filter { it.applyState == 1 }.isNotEmpty()){
                    ToastUtils.showShort("审核中的图片不让设置封面")
                    return@setOnClickListener
                }
                if (list.isNotEmpty()) {
                    set_cover_image(list[0].resId)
                } else {
                    ToastUtils.showLong("请选择封面图片")
                }
            } else {
                val list = mList.filter { it.check }
                if (list.isNotEmpty()) {
                    // In video mode only the first checked item's ID is sent; the item click
                    // handler keeps selection single in that mode.
                    if (modeType == UserMediaResourceEnum.VIDEO_SHOW.code) {
                        delete_video(list[0].resId)
                    } else {
                        val ids = arrayListOf<Long>()
                        list.forEach {
                            ids.add(it.resId)
                        }
                        delete_batch(ids)
                    }
                } else {
                    ToastUtils.showLong("请选择要删除的资源")
                }
            }
        }
        // Three selection behaviours: cover mode is single-select, and clicking the selected item
        // again keeps it selected; video delete mode is single-select and a second click on the
        // same item unchecks it; other delete modes toggle each item independently.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val data: AnchorResBean = adapter.getItem(position) as AnchorResBean
            if (state == 0) {
                if (mPosition != -1) {
                    if (mPosition != position) {
                        mList[mPosition].check = false
                        adapter.notifyItemChanged(mPosition)
                        mList[position].check = true
                        adapter.notifyItemChanged(position)
                        mPosition = position
                    }
                } else {
                    mList[position].check = true
                    adapter.notifyItemChanged(position)
                    mPosition = position
                }
                filter()
            } else {
                if (modeType == UserMediaResourceEnum.VIDEO_SHOW.code) {
                    if (mPosition != -1) {
                        if (mPosition != position) {
                            mList[mPosition].check = false
                            adapter.notifyItemChanged(mPosition)
                            mList[position].check = true
                            adapter.notifyItemChanged(position)
                            mPosition = position
                        } else {
                            // Toggles the current item, so mPosition can point at an unchecked
                            // entry; the next click on another item then clears it again, which
                            // does no harm.
                            mList[mPosition].check = !mList[position].check
                            adapter.notifyItemChanged(position)
                            mPosition = position
                        }
                    } else {
                        mList[position].check = true
                        adapter.notifyItemChanged(position)
                        mPosition = position
                    }
                } else {
                    mList[position].check = !mList[position].check
                    adapter.notifyItemChanged(position)
                }
                filter()
            }
        }


    }

    // Enables the confirm button and gives it a gradient while at least one item is checked;
    // otherwise it is greyed out and disabled.
    private fun filter() {
        if (mList.filter { it.check }.isNotEmpty()) {
            sb_confirm.setShapeGradientAngle(135)
                .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor)).setUseShape()
            sb_confirm.isEnabled = true
        } else {
            sb_confirm.setShapeGradientAngle(135)
                .setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc)).setUseShape()
            sb_confirm.isEnabled = false
        }
    }

    // Index of the single selected item in the single-select modes, or -1 when nothing has been
    // selected yet.
    private var mPosition = -1


    private fun delete_batch(list: List<Long>) {
        presenter.delete_batch(list, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
            }

            override fun onSuccess(result: Any) {
                // Removes every checked entry through the iterator, because calling remove on the
                // list during a for-each loop throws ConcurrentModificationException.
                val iterator = mList.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.check) {
                        iterator.remove()
                    }
                }
                mAdapter?.notifyDataSetChanged()
                ToastUtils.showShort("删除成功")
                // Result code 200 lets the calling screen know resources changed; the activity
                // stays open for further deletions.
                setResult(200)
            }

        })
    }

    private fun delete_video(resId: Long) {
        presenter.delete_video(resId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
            }

            override fun onSuccess(result: Any) {
                val iterator = mList.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.check) {
                        iterator.remove()
                    }
                }
                mAdapter?.notifyDataSetChanged()
                ToastUtils.showShort("删除成功")
                setResult(200)
                // Reset because removing items shifts the indices, so the old position would point
                // at the wrong entry or past the end.
                mPosition = -1
            }

        })
    }

    private fun set_cover_image(resId: Long) {
        presenter?.set_cover_image(resId, object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
            override fun onError(e: ApiException) {
                super.onError(e)
                ToastUtils.showShort(e.message)
            }

            // After a cover is set successfully there is nothing left to choose, so the screen
            // reports 200 and closes.
            override fun onSuccess(result: Any) {
                setResult(200)
                ToastUtils.showShort("设置成功")
                finish()
            }

        }
        )
    }
}
