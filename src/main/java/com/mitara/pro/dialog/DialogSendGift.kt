/*
 * Shows a bottom dialog that pages through a gift list, keeps at most one gift selected, and
 * passes the selection to callBack when the send button is tapped. Construction inflates the
 * layout, builds a GratuityAdapter with a click handler, wires the buttons, requests the list from
 * GratuityPresenter and shows the balance; dismissing cancels that request. mList is shared: the
 * request appends gifts into it and pushes it to the PageView, while the click handler flips the
 * select flags on its items and pushes it back through the adapter. selectedPosition and
 * selectedGift hold the current choice, and taps on tv_rec are forwarded to clickListener.
 */
package com.mitara.pro.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.ckr.pageview.view.PageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R
import com.mitara.pro.adapter.GratuityAdapter
import com.mitara.pro.bean.GiftsBean
import com.mitara.pro.presenter.GratuityPresenter
import com.zhouyou.http.cache.model.CacheResult
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * Description: 新礼物弹窗
 */
class DialogSendGift(context: Context, var balance: String?, var callBack: GiftSendCallBack<GiftsBean>?, var clickListener: View.OnClickListener?) :
    BaseDialog(context, R.style.MyDialog) {

    private var mAdapter: GratuityAdapter? = null
    private val mList = arrayListOf<GiftsBean>()
    private var selectedGift: GiftsBean? = null
    private val gratuityPresenter by lazy { GratuityPresenter() }
    /**
     * Index in mList of the last tapped gift, or -1 when none has been tapped yet.
     */
    private var selectedPosition: Int = 0;

    init {
        initView(context)
        // This runs after initView, so construction always ends with -1; the click handler relies
        // on -1 to skip clearing a previous item on the first tap.
        selectedPosition = -1;
    }


    fun initView(context: Context) {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_new_gift, null))
        mAdapter = GratuityAdapter(context, object : GratuityAdapter.OnItemClickListener<GiftsBean> {
            override fun onItemClick(position: Int, item: GiftsBean?, adjustedPosition: Int, adjustedItem: GiftsBean?) {
                // A different gift was tapped. It becomes selected and the previous one is
                // cleared, which requires adjustedPosition to index mList.
                if (selectedPosition != adjustedPosition) {
                    adjustedItem?.select = true
                    if (selectedPosition != -1) {
                        mList[selectedPosition].select = false
                    }
                    selectedGift = adjustedItem;
                    findViewById<SuperButton>(R.id.tv_give_away).isEnabled = true
                    findViewById<SuperButton>(R.id.tv_give_away).setShapeGradientAngle(135)
                        .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                        .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor)).setUseShape()
                } else {
                    // The same gift was tapped again, so its selection toggles. When deselected,
                    // selectedGift is cleared and the send button is disabled and greyed.
                    adjustedItem?.select = !adjustedItem?.select!!
                    if (adjustedItem.select) {
                        findViewById<SuperButton>(R.id.tv_give_away).isEnabled = true
                        selectedGift = adjustedItem;
                        findViewById<SuperButton>(R.id.tv_give_away).setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor)).setUseShape()
                    } else {
                        selectedGift = null
                        findViewById<SuperButton>(R.id.tv_give_away).isEnabled = false
                        findViewById<SuperButton>(R.id.tv_give_away).setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc)).setUseShape()
                    }
                }
                // Stored even when the tap deselected the gift, so tapping position 3 twice
                // deselects it, and a third tap takes the same-item branch and selects it again. A
                // later tap on another gift then clears position 3, which is already false.
                selectedPosition = adjustedPosition
                // The whole list is pushed back so both the newly selected and the cleared items
                // redraw.
                mAdapter?.updateAll(mList);
            }
        })

        findViewById<ImageView>(R.id.tv_rec).setOnClickListener {
            if (clickListener != null) {
                clickListener?.onClick(findViewById<ImageView>(R.id.tv_rec));
            }
        }

        // Hands over selectedGift, which is null after a deselect; the button is disabled in that
        // case, while its state before any tap comes from the layout.
        findViewById<SuperButton>(R.id.tv_give_away).setOnClickListener {
            if (callBack != null) {
                callBack?.onSendGift(selectedGift)
            }

        }
        findViewById<PageView>(R.id.pageView).setAdapter(mAdapter)

        initWindowBottomTransparent();
        requestGiftList();
        setDiamonds(balance)

        // Stops any pending gift-list request when the dialog closes.
        setOnDismissListener {
            gratuityPresenter.cancelRequest()
        }
    }

    private fun requestGiftList() {
        gratuityPresenter.gratuity_list(object : SimpleCallBack<CacheResult<List<GiftsBean>>>() {
            override fun onSuccess(result: CacheResult<List<GiftsBean>>?) {
                // Gifts are appended to the list shared with the click handler, and the PageView
                // receives the whole list.
                mList.addAll(result!!.data)
                findViewById<PageView>(R.id.pageView).updateAll(mList)
            }

            override fun onError(e: ApiException?) {
                // A failure is only logged, so the pages stay empty and no gift can be chosen.
                LogUtils.e("请求失败：" + e?.message)
            }

        })
    }

    /**
     * The gift is nullable because the send button passes selectedGift as it stands.
     */
    interface GiftSendCallBack<T> {
        fun onSendGift(gift: T?)
    }

    /**
     * A null or empty balance shows "0", and any other value is shown as given; being public, it
     * can also refresh the balance after construction.
     */
    fun setDiamonds(balance: String?) {
        if (TextUtils.isEmpty(balance)) {
            findViewById<TextView>(R.id.tv_diamonds).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_diamonds).text = balance.toString()
        }
    }

}
