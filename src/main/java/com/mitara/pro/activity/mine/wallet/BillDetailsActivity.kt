/*
 * Shows the details of one wallet bill. initData reads a BillBean parcelable from the launching
 * intent under the key "billBean" and branches on its transactionType to fill one shared set of
 * text views. Types 1 to 8 use a fixed local icon. Types 9 to 13 load the counterpart's avatar and
 * nickname and take the sign of the amount from operationType. Optional rows such as pay type,
 * withdrawal state and call time are only ever switched to visible here, never hidden, so their
 * starting visibility comes from activity_bill_details.
 */
package com.mitara.pro.activity.mine.wallet

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mivalio.common.utils.DateTimeUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.BillBean
import com.mitara.pro.utils.CurrencyUtils
import com.mitara.pro.utils.GlideUtils

/**
 * Binds the screen entirely from intent data through the BaseActivity hooks. Nothing here makes a
 * network call or uses a presenter.
 */
class BillDetailsActivity : BaseActivity<BasePresenter>() {

    /**
     * Stays null when the intent lacks the extra. initData reassigns it on every call. Because it
     * is a mutable property, Kotlin cannot smart-cast it after the null check, which is why each
     * read uses !!.
     */
    var billBean: BillBean? = null

    /**
     * Returning null means this screen has no presenter, and nothing below calls one.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun setTitle() {
        // The title is fixed for every bill type. The left image becomes a back arrow whose click
        // is wired in initListener.
        findViewById<TextView>(R.id.title_name).text = "账单详情"
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_details
    }

    /**
     * The lint suppression covers the many string templates and concatenations assigned directly
     * as view text.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        //"transactionType": 9,         交易类型:1.钻石充值,2.钻石充值补单,3.分销订单,4.分销补单,5.提现,6.提现失败， 7.收入补单, 8.赠送订单,9.视频交易订单,10.语音交易订单,11.视频打赏订单,12.语音打赏订单, 13.IM打赏
        //"payType": 1    支付方式:1.微信支付,2.支付宝支付,3.IAP支付
        //"withdrawalState": 3, 提现状态:1.申请,2.审核失败,3.审核成功
        //"operationType": 0   操作:0.支出：-,1.收入：+
        billBean = intent.getParcelableExtra<BillBean>("billBean")
        // With no bill extra, every view keeps whatever the layout defines.
        if (billBean != null) {
            // Branches are tested in order. A transactionType outside 1 to 13 matches none of
            // them, leaving only the layout defaults visible.
            if (billBean!!.transactionType == 1) {
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "充值"
                // For types 1 to 4, 7 and 8 the sign is hard-coded as plus and operationType is
                // ignored.
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                // A string template renders a null field as the text "null" rather than leaving
                // the view empty. The same applies to every template below.
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "充值"
                findViewById<RelativeLayout>(R.id.layout_pay_type).visibility = View.VISIBLE
                // Any payType other than 1, 2 or 3, including 0, falls through to the generic
                // "other" label.
                findViewById<TextView>(R.id.tv_pay_type).text =
                    if (billBean!!.payType == 1) {
                        "微信支付"
                    } else if (billBean!!.payType == 2) {
                        "支付宝支付"
                    } else if (billBean!!.payType == 3) {
                        "IAP"
                    } else {
                        "其他"
                    }
                findViewById<RelativeLayout>(R.id.layout_pay_price).visibility = View.VISIBLE
                // toInt() runs before formatting. If price is a floating type, any fraction is
                // dropped, so 12.9 would reach formatMoney as 12.
                findViewById<TextView>(R.id.tv_pay_price).text =
                    "￥" + CurrencyUtils.formatMoney(billBean!!.price.toInt())
            } else if (billBean!!.transactionType == 2) {
                // A recharge make-up shares the recharge layout fields but, unlike type 1, never
                // reveals the pay type or price rows.
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "充值补单"
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "充值补单"

            } else if (billBean!!.transactionType == 3) {
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "分销订单"
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "分销订单"

            } else if (billBean!!.transactionType == 4) {
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "分销补单"
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "分销补单"

            } else if (billBean!!.transactionType == 5 || billBean!!.transactionType == 6) {
                // Types 5 and 6 share this branch and show the same title and minus sign. What
                // separates a pending, failed or completed withdrawal on screen is withdrawalState
                // alone.
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "提现"
                findViewById<TextView>(R.id.tv_diamond).text = "-${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "提现"
                findViewById<RelativeLayout>(R.id.layout_wi_account).visibility = View.VISIBLE
                // The withdrawal account row is filled from the bill's nickname field.
                findViewById<TextView>(R.id.tv_withdrawal_account).text = "${billBean!!.nickname}"
                // The state row is revealed before its text is set, so it becomes visible for
                // every withdrawalState value.
                findViewById<RelativeLayout>(R.id.layout_withdrawal_state).visibility =
                    View.VISIBLE
                // States 1 and 2 are recoloured to the accent colour. Every other value, including
                // 3 and any unknown code, shows the completed label.
                if (billBean!!.withdrawalState == 1) {
                    findViewById<TextView>(R.id.tv_withdrawal_state).text = "提现中"
                    findViewById<TextView>(R.id.tv_withdrawal_state)
                        .setTextColor(ColorUtils.getColor(R.color.colorAccent))
                } else if (billBean!!.withdrawalState == 2) {
                    findViewById<TextView>(R.id.tv_withdrawal_state).text = "提现失败"
                    findViewById<TextView>(R.id.tv_withdrawal_state)
                        .setTextColor(ColorUtils.getColor(R.color.colorAccent))
                } else {
                    // No text colour is set in this case, so the view keeps the layout's colour.
                    findViewById<TextView>(R.id.tv_withdrawal_state).text = "已提现"
                }
            } else if (billBean!!.transactionType == 7) {
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "收入补单"
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "收入补单"
            } else if (billBean!!.transactionType == 8) {
                findViewById<RoundedImageView>(R.id.iv_avatar)
                    .setImageResource(R.mipmap.icon_mine_xiangqing)
                findViewById<TextView>(R.id.tv_title).text = "赠送订单"
                findViewById<TextView>(R.id.tv_diamond).text = "+${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text = "赠送订单"
            } else if (billBean!!.transactionType == 9) {
                // Call and tip types show the other party instead of a fixed icon.
                // ic_default_avatar is passed as the default image, and a null targetAvatar is
                // passed as the string "null".
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar),
                    "${billBean!!.targetAvatar}",
                    R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_title).text = "${billBean!!.targetNickname}"
                // An operationType of 0 gives a minus sign. Any other value, not just 1, gives a
                // plus sign.
                findViewById<TextView>(R.id.tv_diamond).text =
                    "${if (billBean!!.operationType == 0) "-" else "+"}${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text =
                    if (billBean!!.operationType == 0) "视频支出" else "视频收入"
                findViewById<RelativeLayout>(R.id.layout_call_time).visibility = View.VISIBLE
                // callTime is treated as seconds. For example, 125 becomes 125000 ms before being
                // formatted with the minute-and-second pattern. The 1000L literal makes the
                // product a Long, so large Int values cannot overflow the multiplication.
                findViewById<TextView>(R.id.tv_call_time).text =
                    DateTimeUtils.getDateTimeFromMillisecond(
                        billBean!!.callTime * 1000L,
                        "mm分ss秒"
                    )
            } else if (billBean!!.transactionType == 10) {
                // Voice calls mirror the video branch above, differing only in the
                // transaction-type labels.
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar),
                    "${billBean!!.targetAvatar}",
                    R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_title).text = "${billBean!!.targetNickname}"
                findViewById<TextView>(R.id.tv_diamond).text =
                    "${if (billBean!!.operationType == 0) "-" else "+"}${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text =
                    if (billBean!!.operationType == 0) "语音支出" else "语音收入"
                findViewById<RelativeLayout>(R.id.layout_call_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_call_time).text =
                    DateTimeUtils.getDateTimeFromMillisecond(
                        billBean!!.callTime * 1000L,
                        "mm分ss秒"
                    )
            } else if (billBean!!.transactionType == 11) {
                // Video tips reuse the call layout but never reveal the call-time row, since only
                // types 9 and 10 set it.
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar),
                    "${billBean!!.targetAvatar}",
                    R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_title).text = "${billBean!!.targetNickname}"
                findViewById<TextView>(R.id.tv_diamond).text =
                    "${if (billBean!!.operationType == 0) "-" else "+"}${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text =
                    if (billBean!!.operationType == 0) "视频打赏支出" else "视频打赏收入"
            } else if (billBean!!.transactionType == 12) {
                // Voice tips follow the same pattern as video tips, with voice labels and no
                // call-time row.
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar),
                    "${billBean!!.targetAvatar}",
                    R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_title).text = "${billBean!!.targetNickname}"
                findViewById<TextView>(R.id.tv_diamond).text =
                    "${if (billBean!!.operationType == 0) "-" else "+"}${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text =
                    if (billBean!!.operationType == 0) "语音打赏支出" else "语音打赏收入"
            } else if (billBean!!.transactionType == 13) {
                // IM tips are the last recognised type. Values above 13 skip every branch.
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar),
                    "${billBean!!.targetAvatar}",
                    R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_title).text = "${billBean!!.targetNickname}"
                findViewById<TextView>(R.id.tv_diamond).text =
                    "${if (billBean!!.operationType == 0) "-" else "+"}${billBean!!.diamonds}钻"
                findViewById<TextView>(R.id.tv_bill_number).text = "${billBean!!.billNumber}"
                findViewById<TextView>(R.id.tv_create_time).text = "${billBean!!.createTime}"
                findViewById<TextView>(R.id.tv_transaction_type).text =
                    if (billBean!!.operationType == 0) "IM打赏支出" else "IM打赏收入"
            }
        }
    }

    override fun initListener() {
        // Tapping the back arrow set up in setTitle closes this screen. No result is returned to
        // the caller.
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener { finish() }
    }

    /**
     * Left empty because every view is looked up and filled in initData.
     */
    override fun initView() {
    }

    /**
     * Returning false opts this screen out of LoadSir loading and error pages. onRetryBtnClick
     * below is left empty to match.
     */
    override fun useLoadSir(): Boolean {
        return false
    }

    override fun onRetryBtnClick() {
    }

}
