/*
 * Shows a wallet screen whose content depends on the stored user type. For type 2 it shows the
 * withdrawable balance, Alipay, ID card and bank card binding buttons, and a withdraw action. For
 * other types it shows the paid balance and a three-column grid of recharge options, and the
 * chosen option opens a payment web page. UserInfoPresenter fills the balances and binding states
 * on first load, pull-to-refresh, the payment-success bus event and child-activity results.
 * WalletPresenter loads recharge options and submits withdrawals, BindPresenter binds Alipay when
 * an auth code arrives on the bus, and mList and mPosition carry the grid selection to the
 * recharge button.
 */
package com.mitara.pro.activity.mine.wallet

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.activity.mine.bind.BindBankActivity
import com.mitara.pro.activity.mine.bind.BindCardActivity
import com.mitara.pro.adapter.RechargeAdapter
import com.mitara.pro.bean.RecargeBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.dialog.DialogUnBindAilpay
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.pay.PayUtils
import com.mitara.pro.presenter.BindPresenter
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.presenter.WalletPresenter
import com.mitara.pro.utils.CurrencyUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_my_wallet.*

class MyWalletActivity : BaseActivity<WalletPresenter>() {
    private val userInfoPresenter by lazy { UserInfoPresenter() }
    private val bindPresenter by lazy { BindPresenter() }
    // Backing list of the recharge adapter; recharge_config clears and refills this same instance
    // so the adapter keeps pointing at it.
    var mList = ArrayList<RecargeBean>()
    var rechargeAdapter: RechargeAdapter? = null
    // Index of the checked recharge option in mList, or -1 when none has been picked;
    // recharge_config resets it to -1 whenever the list is reloaded.
    var mPosition = -1
    // Last result of query_user_center, null before the first success; while null the unbind
    // branch of the Alipay button does nothing, because run on a null receiver is skipped.
    var userInfoBean: UserInfoBean? = null
    // The title bar is transparent and pushed down by the status bar height, so the accent-colored
    // status bar shows through; the title text comes from the "title" extra set by startActivity
    // below.
    override fun setTitle() {
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.colorAccent))
        BarUtils.addMarginTopEqualStatusBarHeight(title_layouts)
        title_name.text = intent.getStringExtra("title")
        title_text_right.setTextColor(ColorUtils.getColor(R.color.white))
        title_text_right.text = "明细"
        title_name.setTextColor(ColorUtils.getColor(R.color.white))
        title_left_view.setImageResource(R.mipmap.icon_return_white)
        title_layouts.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun createPresenter(): WalletPresenter {
        return WalletPresenter()
    }

    // The first user query shows a cancellable progress dialog, while recharge options load
    // silently and only for non-type-2 users, the same users for whom initView creates the
    // adapter.
    override fun initData() {
        query_user_center(true, true)
        if (PreferenceHelper.user_type() != 2) {
            recharge_config(false, false)
        }
    }

    override fun initListener() {
        title_left_view.setOnClickListener {
            finish()
        }
        title_text_right.setOnClickListener {
            ActivityUtils.startActivity(BillListActivity::class.java)
        }
        // Repeats the loads of initData without a progress dialog; the refresh animation is ended
        // by the user query on both success and error, since recharge_config never touches
        // refreshLayout.
        refreshLayout.setOnRefreshListener {
            query_user_center(false,false)
            if (PreferenceHelper.user_type() != 2) {
                recharge_config(false, false)
            }
        }
        sb_alipay.setOnClickListener {
            // The button text doubles as the binding state: "解绑" is set when zfbState is 1 or
            // after a successful bind, so clicking it opens the unbind dialog with the user's
            // phone, and its callback restores the accent "绑定" style; any other text starts the
            // PayUtils bind flow.
            if (sb_alipay.text == "解绑"){
                userInfoBean?.run {
                    DialogUnBindAilpay(this@MyWalletActivity,phone,mProgressDialog,object:DialogUnBindAilpay.UnbindCallBack{
                        override fun callBack() {
                            sb_alipay.setText("绑定")
                            sb_alipay.setTextColor(ColorUtils.getColor(R.color.colorAccent))
                            sb_alipay
                                .setShapeStrokeColor(ColorUtils.getColor(R.color.colorAccent))
                                .setUseShape()
                        }
                    })
                }
            }else{
                PayUtils.bind_query_alipay_sign(this@MyWalletActivity,mProgressDialog)
            }
        }
        // Both bind screens use request code 201; onActivityResult reloads user info when they
        // finish with result 200, and the reload then disables the button that shows "已添加".
        sb_sfz_bind.setOnClickListener {
                ActivityUtils.startActivityForResult(this@MyWalletActivity,
                    BindCardActivity::class.java,201)
        }
        sb_yhk_bind.setOnClickListener {
            ActivityUtils.startActivityForResult(this@MyWalletActivity,
                    BindBankActivity::class.java,201)
        }
        // One button with two roles: recharge for non-type-2 users, and withdrawal for type 2,
        // whose text query_user_center sets to "提现".
        sb_alipay_recharge.setOnClickListener {
            if (PreferenceHelper.user_type() != 2){
                // Without a selection nothing happens; the grid click handler also disables the
                // button while no option is checked.
                if (mPosition != -1){
                    val mRechage:RecargeBean = mList[mPosition]
                    // Builds getPayUri()?a=<user id>&b=<option id>&c=<app version
                    // name>&d=1&e=<package name>&f=<session>, which is opened in WebViewActivity
                    // titled "正在支付".
                    val url = BaseUrl.getPayUri()+"?a=${PreferenceHelper.userIdStr()}&b=${mRechage.id}&c=${AppUtils.getAppVersionName()}&d=1&e=${AppUtils.getAppPackageName()}&f=${PreferenceHelper.session()}"
                    WebViewActivity.startActivity(this@MyWalletActivity,"正在支付",url)
                }
            }else{
                // The request is sent only when accountState is 1; state 2 shows the
                // frozen-account tip, and any other state does nothing. No amount is passed from
                // this screen.
                if (PreferenceHelper.accountState() == 1){
                    presenter.with_drawal(object :ProgressDialogCallBack<Any>(mProgressDialog,true,true){
                        override fun onError(e: ApiException?) {
                            super.onError(e)
                            runOnUiThread {
                                ToastUtils.showShort(e?.message.toString())
                            }
                        }

                        override fun onSuccess(result: Any?) {
                            // Result code 200 reports the withdrawal to whoever started this
                            // screen for a result; the silent user reload then shows the new
                            // balance.
                            setResult(200)
                            runOnUiThread {
                                ToastUtils.showShort("提现成功，请等待审核")
                            }
                            query_user_center(false, false)
                        }

                    })
                }else if (PreferenceHelper.accountState() == 2){
                    ToastUtils.showShort(getString(R.string.tip_account_frozen))
                }

            }

        }
    }

    override fun initView() {
        if (PreferenceHelper.user_type() != 2) {
            rechargeAdapter = RechargeAdapter(mList)
            RecyclerViewHelper.initRecyclerViewG(
                    this,
                    mRecyclerView,
                    rechargeAdapter, 3
            )
            // Single selection: with option 0 checked, tapping 2 unchecks 0, checks 2 and sets
            // mPosition to 2; tapping the checked option again flips its check flag; with nothing
            // selected yet, the tapped option is checked.
            rechargeAdapter?.setOnItemClickListener { adapter, _, position ->
                if (mPosition != -1) {
                    if (mPosition != position) {
                        mList[mPosition].check = false
                        adapter.notifyItemChanged(mPosition)
                        mList[position].check = true
                        adapter.notifyItemChanged(position)
                        mPosition = position
                    } else {
                        mList[mPosition].check = !mList[position].check
                        adapter.notifyItemChanged(position)
                        mPosition = position
                    }
                } else {
                    mList[position].check = true
                    adapter.notifyItemChanged(position)
                    mPosition = position
                }
                // The button state follows whether any option is checked: enabled with the brand
                // gradient, otherwise disabled and grey.
                if (mList.filter { it.check }.isNotEmpty()) {
                    sb_alipay_recharge.setEnabled(true)
                    sb_alipay_recharge.setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                            .setUseShape()
                } else {
                    sb_alipay_recharge.setEnabled(false)
                    sb_alipay_recharge.setShapeGradientAngle(135)
                            .setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc))
                            .setUseShape()
                }
            }
            mRecyclerView.visibility = View.VISIBLE
        } else {
            // Type 2 users have no option grid, so the withdrawal button gets the active gradient
            // at once and is never disabled here.
            sb_alipay_recharge.setShapeGradientAngle(135)
                .setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
                .setUseShape()
        }
    }

    companion object {
        /**
         * A null or empty title falls back to "我的钱包"; the screen is launched through ActivityUtils
         * with only a bundle and the class, so no context is needed.
         */
        fun startActivity(title: String?) {
            val bundle = Bundle()
            if (TextUtils.isEmpty(title)) {
                bundle.putString("title", "我的钱包")
            } else {
                bundle.putString("title", title.toString())
            }
            ActivityUtils.startActivity(bundle, MyWalletActivity::class.java)
        }
    }

    // On the "pay_suce" bus event, user info is reloaded without a dialog to show the balance
    // after payment.
    @BusUtils.Bus(tag = "pay_suce")
    fun onPaySuccess() {
        query_user_center(false, false)
    }

    /**
     * 支付宝授权回调
     */
    @BusUtils.Bus(tag = "ailplay_auth")
    fun onPayAuth(auth_code:String?) {
        bind_alipay(auth_code)
    }

    private fun bind_alipay(auth_code:String?) {
        // A null or empty auth code returns without sending a bind request.
        if (TextUtils.isEmpty(auth_code)){
            return
        }
        bindPresenter.bind_alipay(auth_code,object : ProgressDialogCallBack<Any>(mProgressDialog, true, true) {
            override fun onError(e: ApiException?) {
                super.onError(e)
                runOnUiThread {
                    ToastUtils.showShort(e?.message)
                }
            }

            // Success switches the button to the grey "解绑" style, so the next click opens the
            // unbind dialog instead of binding again.
            override fun onSuccess(result: Any?) {
                runOnUiThread {
                    ToastUtils.showShort("绑定成功")
                    sb_alipay.setText("解绑")
                    sb_alipay.setTextColor(ColorUtils.getColor(R.color.gary_d0))
                    sb_alipay
                            .setShapeStrokeColor(ColorUtils.getColor(R.color.gary_d0))
                            .setUseShape()
                }
            }
        })
    }

    override fun onRetryBtnClick() {
    }

    // The two flags go straight to ProgressDialogCallBack as show-progress and cancellable; every
    // caller except initData passes false, false.
    internal fun query_user_center(isShowProgress:Boolean,isCancel:Boolean) {
        userInfoPresenter.query_user_center(object : ProgressDialogCallBack<UserInfoBean>(mProgressDialog, isShowProgress, isCancel) {
            override fun onError(e: ApiException?) {
                super.onError(e)
                refreshLayout.finishRefresh()
            }
            override fun onSuccess(result: UserInfoBean?) {
                refreshLayout.finishRefresh()
                userInfoBean = result
                (userInfoBean?:return).run {
                    runOnUiThread(Runnable {
                        if (userType == 2) {
                            layout_anchor_balance.visibility = View.VISIBLE
                            tv_anchor_diamonds.text = "可提现钻石：${incomeBalance}"
                            // incomeBalance is shown raw as diamonds, and is truncated with toInt
                            // before CurrencyUtils formats it as money.
                            tv_anchor_balance.text = "${CurrencyUtils.formatMoney(incomeBalance.toInt())}"
                            layout_author.visibility = View.VISIBLE
                            sb_alipay_recharge.text = "提现"
                            sb_alipay_recharge.visibility = View.VISIBLE
                            // For zfbState, sfzState and yhkState, 1 means bound. The bound ID
                            // card and bank card buttons are disabled, while the bound Alipay
                            // button stays clickable so it can be unbound. The else branches only
                            // set text, leaving earlier colors and enabled state unchanged.
                            if (zfbState == 1) {
                                sb_alipay.setText("解绑")
                                sb_alipay.setTextColor(ColorUtils.getColor(R.color.gary_d0))
                                sb_alipay
                                    .setShapeStrokeColor(ColorUtils.getColor(R.color.gary_d0))
                                    .setUseShape()
                            }else{
                                sb_alipay.setText("绑定")
                            }

                            if (sfzState == 1){
                                sb_sfz_bind.setText("已添加")
                                sb_sfz_bind.setTextColor(ColorUtils.getColor(R.color.gary_d0))
                                sb_sfz_bind
                                    .setShapeStrokeColor(ColorUtils.getColor(R.color.gary_d0))
                                    .setUseShape()
                                sb_sfz_bind.isEnabled = false
                            }else{
                                sb_sfz_bind.setText("添加")
                            }

                            if (yhkState == 1){
                                sb_yhk_bind.setText("已添加")
                                sb_yhk_bind.setTextColor(ColorUtils.getColor(R.color.gary_d0))
                                sb_yhk_bind
                                    .setShapeStrokeColor(ColorUtils.getColor(R.color.gary_d0))
                                    .setUseShape()
                                sb_yhk_bind.isEnabled = false
                            }else{
                                sb_yhk_bind.setText("添加")
                            }
                        } else {
                            // Non-type-2 users see payBalance, and the anchor and binding layouts
                            // stay hidden.
                            tv_diamonds.visibility = View.VISIBLE
                            textView.visibility = View.VISIBLE
                            tv_diamonds.text = "${payBalance}"
                            sb_alipay_recharge.visibility = View.VISIBLE
                        }
                    })
                }
            }
        })
    }

    // A null result keeps the current list; otherwise the list is replaced and the selection
    // cleared. Errors are left to the base callback, because only onSuccess is overridden.
    private fun recharge_config(isShowProgress:Boolean,isCancel:Boolean) {
        presenter.recharge_config(object : ProgressDialogCallBack<List<RecargeBean>>(mProgressDialog, isShowProgress, isCancel) {
            override fun onSuccess(result: List<RecargeBean>?) {
                (result ?: return).run {
                    mPosition = -1
                    mList.clear()
                    mList.addAll(result)
                    rechargeAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    // Request codes 200 and 201 both lead to a silent user reload, and only when the child
    // finished with result 200.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 200){
            query_user_center(false, false)
        }else if (requestCode == 201 && resultCode == 200){
            query_user_center(false, false)
        }
    }

    // Cancels pending user and bind requests and any payment in progress as the activity is
    // destroyed; the lazy presenters are created here if they were never used.
    override fun onDestroy() {
        super.onDestroy()
        userInfoPresenter.cancelRequest()
        bindPresenter.cancelRequest()
        PayUtils.cancelPay()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

}
