/*
 * Shows a summary after a call for an order passed in the intent as a Parcelable orderBean.
 * initData compares the order's userId with the signed-in user to choose spending or earning
 * wording and whose avatar and name to show. It then shows the progress dialog and, two seconds
 * later, asks OrderPresenter to finish the order. The reply fills the talk time and diamond
 * amount, shows an error line when no time comes back, and for the order's owner sends a call
 * message through NIMUtils. With no extras at all, the screen toasts that the call has ended and
 * closes.
 */
package com.mitara.pro.activity.agora

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.bean.OrderFinishBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.OrderPresenter
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.NIMUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CallEndActivity : BaseActivity<OrderPresenter>() {

    /**
     * Set only from the intent in initData; requestFinishOrder receives it once the delay has
     * passed.
     */
    private var orderBean: OrderBean? = null

    override fun initView() {

    }

    override fun onRetryBtnClick() {

    }

    override fun useLoadSir(): Boolean {
        return false
    }

    /**
     * Accent status bar with a transparent title bar pushed down by the status bar height, plus a
     * white title and back icon.
     */
    override fun setTitle() {
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.colorAccent))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.title_layouts))
        findViewById<TextView>(R.id.title_name).setTextColor(ColorUtils.getColor(R.color.white))
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_white)
        findViewById<RelativeLayout>(R.id.title_layouts)
            .setBackgroundColor(ColorUtils.getColor(R.color.transparent))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener {
            finish()
        }
        findViewById<SuperButton>(R.id.sb_confirm).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        val extras = intent.extras
        // Only a missing extras bundle closes the screen; extras without an orderBean leave the
        // page unfilled and send no request.
        if (extras != null) {
            orderBean = intent.getParcelableExtra("orderBean")
            orderBean?.let {

                if (it != null) {
                    // When the signed-in user owns the order, the spending labels and the target's
                    // avatar and nickname are shown; otherwise the earning labels and the order's
                    // own avatar and nickname are shown.
                    if (it.userId == PreferenceHelper.userIdStr()) {
                        findViewById<TextView>(R.id.tv_diamonds).text = "消费晶钻"
                        findViewById<TextView>(R.id.title_name).text = "消费详情"
                        GlideUtils.getInstance().loadImages(
                            this,
                            findViewById<RoundedImageView>(R.id.iv_avatar),
                            it.targetAvatar,
                            R.mipmap.ic_default_avatar
                        )
                        findViewById<TextView>(R.id.tv_nickname).text = it.targetNickname.toString()
                    } else {
                        findViewById<TextView>(R.id.tv_diamonds).text = "赚取晶钻"
                        findViewById<TextView>(R.id.title_name).text = "收益详情"
                        GlideUtils.getInstance().loadImages(
                            this,
                            findViewById<RoundedImageView>(R.id.iv_avatar),
                            it.avatar,
                            R.mipmap.ic_default_avatar
                        )
                        findViewById<TextView>(R.id.tv_nickname).text = it.nickname.toString()
                    }
                }


                // The dialog stays up through the delay and is dismissed in requestFinishOrder's
                // success or error callback.
                mProgressDialog.dialog.show()
                // The finish request fires on the main thread two seconds after the dialog
                // appears; the subscription is handed to the base activity through addDisposable.
                addDisposable(
                    Observable.timer(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            object : Consumer<Long> {
                                override fun accept(aLong: Long?) {
                                    requestFinishOrder(orderBean)
                                }
                            }
                        )
                )
            }

        } else {
            ToastUtils.showShort("通话已结束")
            finish()
        }

    }

    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_call_end
    }

    private fun requestFinishOrder(bean: OrderBean?) {
        bean?.let {
            // Finishes the order by its orderId; the callback gets mProgressDialog and two false
            // flags whose meaning lies in ProgressDialogCallBack.
            presenter.order_finish(bean.orderId,
                object : ProgressDialogCallBack<OrderFinishBean>(mProgressDialog, false, false) {
                    override fun onSuccess(result: OrderFinishBean?) {
                        result?.let {
                            runOnUiThread {
                                mProgressDialog.dialog.dismiss()
                                // A null time shows the error line and the talk time falls back to
                                // "--"; domin falls back to "--" on its own, independent of time.
                                if (it.time == null) {
                                    findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                                }
                                findViewById<TextView>(R.id.tv_talk_time).text = it.time ?: "--"
                                findViewById<TextView>(R.id.tv_diamonds_number).text =
                                    it.domin ?: "--"
                                // Only the order's owner sends the call message, and only when
                                // time is non-empty, so the other side never sends it; the time
                                // text and the fixed value 4 are passed along.
                                if (bean.userId == PreferenceHelper.userIdStr() && !TextUtils.isEmpty(
                                        it.time
                                    )
                                ) {
                                    NIMUtils.sendCallMsg(bean, it.time.toString(), 4)
                                }
                            }

                        }
                    }

                    override fun onError(e: ApiException?) {
                        super.onError(e)
                        // Only code 500 reveals the error line; for other codes the dialog is
                        // simply dismissed after the base handling in super.onError.
                        if (e?.code == 500) {
                            findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                        }
                        mProgressDialog.dialog.dismiss()
                    }
                }
            )
        }
    }

}
