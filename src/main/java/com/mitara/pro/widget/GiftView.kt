/*
 * Shows a pageable grid of gifts, lets the user select one and hands it to a caller-supplied
 * callback when the send button is tapped, while also showing the account balance. The view
 * inflates its layout in the two-argument constructor, and initView must run afterwards: it builds
 * the adapter, wires the buttons, attaches the adapter to the PageView and starts both network
 * requests through one shared presenter. The gift list lives in mList, and the item taps keep
 * position, selectedGift and each item's select flag in step with the send button's state.
 */
package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ckr.pageview.view.PageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.adapter.ChatGiftAdapter
import com.mitara.pro.adapter.GratuityAdapter
import com.mitara.pro.bean.AccountInfoBean
import com.mitara.pro.bean.GiftsBean
import com.mitara.pro.presenter.GratuityPresenter
import com.zhouyou.http.cache.model.CacheResult
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

/**
 * Only the one- and two-argument constructors reach the layout inflation, so the findViewById
 * calls below need one of those paths.
 */
class GiftView : LinearLayout {
    constructor(context: Context?) : this(context, null)
    /**
     * Every view lookup in this class depends on this inflation having run first.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_view, this);

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * One presenter instance serves the gift-list request, the balance request and cancelRequest,
     * so cancelling affects requests started through it.
     */
    private val gratuityPresenter: GratuityPresenter by lazy {
        GratuityPresenter()
    }
    /**
     * Index in mList of the most recently tapped gift, or -1 before any tap; it is kept even after
     * that gift is toggled off.
     */
    var position: Int = -1
    private fun requestGiftList() {
        // On success the received gifts are appended to mList and the whole list is pushed to the
        // PageView; on failure only a log line is written.
        gratuityPresenter.gratuity_list(object : SimpleCallBack<CacheResult<List<GiftsBean>>>() {
            override fun onError(e: ApiException) {
                LogUtils.e("请求失败：${e.message}")
            }

            override fun onSuccess(result: CacheResult<List<GiftsBean>>) {
                mList.addAll(result.data)
                findViewById<PageView>(R.id.pageView).updateAll(mList);
            }

        })

    }

    /**
     * Delegates to the shared presenter so pending requests can be dropped, for example when the
     * host screen goes away.
     */
    fun cancelRequest() {
        gratuityPresenter.cancelRequest();
    }


    /**
     * Backing list for both the adapter and the PageView; selection state is stored in each item's
     * select flag rather than in a separate set.
     */
    val mList = mutableListOf<GiftsBean>();
    fun initView(context: Context) {
        // Example: position is -1 and index 2 is tapped, so item 2 is selected and the send button
        // is enabled with the gradient; tapping index 5 then selects item 5, clears mList[2] and
        // sets position to 5.
        mAdapter = ChatGiftAdapter(context, object : GratuityAdapter.OnItemClickListener<GiftsBean> {
            override fun onItemClick(
                oldIndex: Int,
                oldItem: GiftsBean,
                index: Int,
                item: GiftsBean,
            ) {
                // A different gift was tapped: it is selected, and the previous one, if any, is
                // cleared, so at most one item is flagged.
                if (position != index) {
                    item.select = true
                    if (position != -1) {
                        mList[position].select = false
                    }
                    selectedGift = item;
                    findViewById<SuperButton>(R.id.tv_give_away).isEnabled = true
                    findViewById<SuperButton>(R.id.tv_give_away)
                        .setShapeGradientAngle(135)
                        .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                        .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                        .setUseShape()
                } else {
                    // the already chosen item was clicked again: toggle it
                    item.select = !item.select
                    // Re-tapping the chosen gift alternates between selected, with the button
                    // enabled and coloured, and unselected, with selectedGift null and the button
                    // disabled and grey.
                    if (item.select) {
                        findViewById<SuperButton>(R.id.tv_give_away).isEnabled = true
                        selectedGift = item;
                        findViewById<SuperButton>(R.id.tv_give_away)
                            .setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                            .setUseShape()
                    } else {
                        selectedGift = null;
                        findViewById<SuperButton>(R.id.tv_give_away).isEnabled = false
                        findViewById<SuperButton>(R.id.tv_give_away)
                            .setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc))
                            .setUseShape()
                    }

                }
                // Stored in both branches, so the next tap on the same index goes through the
                // toggle branch again.
                position = index;
                // The whole list is resubmitted so the adapter redraws the changed select flags.
                mAdapter?.updateAll(mList);
            }

        })
        findViewById<ImageView>(R.id.tv_rec).setOnClickListener {
            MyWalletActivity.startActivity(null)
        }
        // selectedGift may be null here; with no callback set through setCallBack the tap does
        // nothing.
        findViewById<SuperButton>(R.id.tv_give_away).setOnClickListener {
            callBack?.onSendGift(selectedGift);
        }
        // The adapter is attached before the list request starts, so the later updateAll on the
        // PageView has an adapter to fill.
        findViewById<PageView>(R.id.pageView).setAdapter(mAdapter);
        requestGiftList();
        query_account_info();
    }

    /**
     * Gift handed to the send callback; null means nothing is selected.
     */
    var selectedGift: GiftsBean? = null;
    fun query_account_info() {
        gratuityPresenter.query_account_info(object : SimpleCallBack<AccountInfoBean>() {
            override fun onError(e: ApiException?) {
            }

            override fun onSuccess(result: AccountInfoBean?) {
                // A null result is ignored, and the balance text is set on the main thread through
                // ThreadUtils.
                result?.let {
                    ThreadUtils.runOnUiThread {
                        setDiamonds(it.payBalance.toString())
                    }
                }
            }

        })
    }

    /**
     * Receiver for the send button; it stays null until setCallBack is called.
     */
    private var callBack: GiftSendCallBack<GiftsBean>? = null;
    var mAdapter: ChatGiftAdapter? = null;
    fun setCallBack(callBack: GiftSendCallBack<GiftsBean>) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the host to receive the chosen gift, which can be null.
     */
    interface GiftSendCallBack<T> {
        fun onSendGift(gift: T?)
    }

    /**
     * Shows the balance string as given, with no formatting.
     */
    fun setDiamonds(diamonds: String) {
        findViewById<TextView>(R.id.tv_diamonds).text = diamonds
    }
}
