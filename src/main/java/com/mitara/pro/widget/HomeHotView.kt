/*
 * Shows a block of exactly three users for a given tab, each with an avatar, status dot, nickname
 * and video price, or hides itself. The caller passes a presenter, a tab id and a progress dialog
 * to query_user_custom. That call stores the tab id for the "more" link, requests the users and,
 * on success, binds each result to one of three fixed slots by its index. The link is wired in the
 * two-argument constructor, and it reads tabId only when clicked, so it always uses the most
 * recent value passed to query_user_custom.
 */
package com.mitara.pro.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mitara.pro.R
import com.mitara.pro.activity.fragment.home.HomeMoreListActivity
import com.mitara.pro.activity.profile.ProfileUtils
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.presenter.IndexPresenter
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.IProgressDialog

/**
 * Only the two-argument constructor inflates the layout and wires the "more" link; the other paths
 * leave those views absent.
 */
class HomeHotView : RelativeLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_active_hot_view, this);
        // tabId is read at click time, so it reflects the latest query_user_custom call, or 0 if
        // none has run.
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("tabId", tabId)
            bundle.putString("title", "热门")
            ActivityUtils.startActivity(bundle,HomeMoreListActivity::class.java)
        }
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Set by query_user_custom and forwarded in the bundle under "tabId" when the "more" link is
     * tapped.
     */
    private var tabId: Int = 0;
    /**
     * Stores the tab id before sending the request so the "more" link matches the block's content
     * even before results arrive.
     */
    fun query_user_custom(presenter: IndexPresenter, hotTabId: Int, mProgressDialog: IProgressDialog) {
        tabId = hotTabId;
        // The second argument, 3, matches the exact count the success handler requires before it
        // shows the view.
        presenter.query_user_custom(1, 3, hotTabId, object : ProgressDialogCallBack<MutableList<DynamicBean>>(mProgressDialog,false,false) {
            override fun onError(e: ApiException) {
                super.onError(e)
            }

            override fun onSuccess(result: MutableList<DynamicBean>?) {
                // A null or empty result hides the whole view.
                if (result?.isNotEmpty() == true) {
                    // Any count other than three also hides the view, for example two results give
                    // GONE, so the layout never shows a partially filled row.
                    if (result?.size != 3) {
                        this@HomeHotView.visibility = View.GONE
                    } else {
                        this@HomeHotView.visibility = View.VISIBLE
                        // Each binding is posted to the main thread, and the index picks the slot:
                        // 0 fills the first avatar, dot, nickname, price and layout, 1 the second
                        // set and 2 the third.
                        result?.forEachIndexed { index, item ->
                            ThreadUtils.runOnUiThread {
                                if (index == 0) {
                                    // The placeholder image is passed to the loader for an avatar
                                    // that has no image to load.
                                    GlideUtils.getInstance()
                                        .loadImages(this@HomeHotView.context, findViewById<RoundedImageView>(
                                            R.id.iv_avatar), item.avatar,R.mipmap.pic_home_zhanweidaremen);
                                    findViewById<DotView>(R.id.dotView).setColor(item.status)
                                    findViewById<TextView>(R.id.tv_nickname).text =
                                        item.nickname.toString()
                                    // The price is shown as the videoPrice value followed by a
                                    // fixed unit suffix.
                                    findViewById<TextView>(R.id.tv_price).text = "${
                                        item.videoPrice.toString()
                                    }钻/分钟"
                                    // Tapping the slot opens that user's profile, and a null
                                    // userId falls back to 0.
                                    findViewById<RelativeLayout>(R.id.layout_one).setOnClickListener {
                                        ProfileUtils.startActivity(item.userId?:0)
                                    }
                                } else if (index == 1) {
                                    GlideUtils.getInstance()
                                        .loadImages(this@HomeHotView.context, findViewById<RoundedImageView>(
                                            R.id.iv_avatar2), item.avatar,R.mipmap.pic_home_zhanweidaremen);
                                    findViewById<DotView>(R.id.dotView2).setColor(item.status)
                                    findViewById<TextView>(R.id.tv_nickname2).text =
                                        item.nickname.toString()
                                    findViewById<TextView>(R.id.tv_price2).text = "${
                                        item.videoPrice.toString()
                                    }钻/分钟"
                                    // Same as the first slot, but bound to the second user's
                                    // userId.
                                    findViewById<RelativeLayout>(R.id.layout_two).setOnClickListener {
                                        ProfileUtils.startActivity(item.userId?:0)

                                    }
                                } else if (index == 2) {
                                    GlideUtils.getInstance()
                                        .loadImages(this@HomeHotView.context, findViewById<RoundedImageView>(
                                            R.id.iv_avatar3), item.avatar,R.mipmap.pic_home_zhanweidaremen);
                                    findViewById<DotView>(R.id.dotView3).setColor(item.status)
                                    findViewById<TextView>(R.id.tv_nickname3).text =
                                        item.nickname.toString()
                                    findViewById<TextView>(R.id.tv_price3).text = "${
                                        item.videoPrice.toString()
                                    }钻/分钟"
                                    // Same as the first slot, but bound to the third user's
                                    // userId.
                                    findViewById<RelativeLayout>(R.id.layout_three).setOnClickListener {
                                        ProfileUtils.startActivity(item.userId?:0)

                                    }
                                }

                            }

                        }
                    }
                } else {
                    this@HomeHotView.visibility = View.GONE
                }

            }

        })
    }


}
