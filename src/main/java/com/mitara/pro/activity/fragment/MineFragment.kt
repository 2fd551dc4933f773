/*
 * Shows the signed-in user's profile page and routes taps to the screens behind it.
 * query_user_center is the one data load. It runs on lazy init, each time the fragment becomes
 * visible, on pull-to-refresh and when either bus tag arrives while the fragment is visible. Its
 * result fills the avatar, name, counts and balance, saves the user and picks the author or
 * regular layout by userType. The author's two-button status group works both ways: the server
 * status checks a button, and a user's tap sends set_up_status and stores the value, with isFirst
 * shared between those two paths so the loaded selection is not sent back. Every tap handler is
 * throttled and registered through addDisposable.
 */
package com.mitara.pro.activity.fragment

import android.os.Bundle
import android.view.View
import android.widget.RadioButton

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.mivalio.common.constants.SpConfig
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.progect.base.BaseFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mitara.pro.R
import com.mitara.pro.activity.agora.SetBeautyInfoActivity
import com.mitara.pro.activity.mine.BlackListActivity
import com.mitara.pro.activity.mine.EditProfileActivity
import com.mitara.pro.activity.mine.FollowAndFansActivity
import com.mitara.pro.activity.mine.SetPriceActivity
import com.mitara.pro.activity.mine.SettingActivity
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.bean.AuthAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.uikit.SessionHelper
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.LoginUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode

import kotlinx.android.synthetic.main.fragment_mine.*

import java.util.concurrent.TimeUnit

class MineFragment : BaseFragment<UserInfoPresenter>() {

    // skips the first checked-change emission so it doesn't push a status update
    @JvmField
    var isFirst = true

    companion object {
        fun newInstance() = MineFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun getArgument() {
    }

    /**
     * Subscribes to the radio group and turns checked ids into status codes: rb_1 sends 3 and rb_2
     * sends 1, the same mapping query_user_center applies in reverse when it checks a button from
     * the server status.
     */
    private fun checkedChanges() {
        addDisposable(RxRadioGroup.checkedChanges(radioGroup)
                .subscribe {
                    // Emissions of View.NO_ID return before isFirst is read; the flag is spent on
                    // the selection set from the server status in query_user_center, or there
                    // when that status checks no button.
                    if (View.NO_ID != it) {
                        // The emitted id is looked up in the fragment's view; if it names a
                        // RadioButton that is no longer checked by the time the emission is
                        // handled, the emission is dropped, so only a button that is still
                        // selected can send a status.
                        view?.findViewById<View>(it)?.run {
                            if (this is RadioButton) {
                                if (!this.isChecked) return@subscribe
                            }
                        }
                        if (this.isFirst) {
                            this.isFirst = false
                        } else if (it == R.id.rb_1) {
                            // The status is stored locally right away, for the heartbeat to
                            // report; set_up_status shows a failure.
                            set_up_status(3)
                            SPUtils.getInstance().put(SpConfig.ONLINE, 3)
                        } else if (it == R.id.rb_2) {
                            set_up_status(1)
                            SPUtils.getInstance().put(SpConfig.ONLINE, 1)
                        }
                    }
                })

    }
    /**
     * Decides whether the apply-author screen may open: an AuthAuditBean with autidImg or
     * autidVideo equal to 1 (for example 0 and 1) only shows the pending-review toast, any other
     * pair opens ApplyAuthorActivity, and a null bean does nothing.
     */
    private fun query_auth_audit_status() {
        presenter.query_auth_audit_status(object : SimpleCallBack<AuthAuditBean>() {
            override fun onError(e: ApiException?) {
                // The toast is posted through runOnUiThread and is skipped when the fragment is no
                // longer attached to an activity.
                activity?.run {
                    runOnUiThread {
                        ToastUtils.showShort(e?.message)
                    }
                }
            }

            override fun onSuccess(t: AuthAuditBean?) {
                t?.run {
                    if (this.autidImg == 1 || this.autidVideo == 1) {
                        ToastUtils.showShort("已提交申请，等待审核")
                    } else {
                        ActivityUtils.startActivity(ApplyAuthorActivity::class.java)
                    }
                }
            }

        })
    }

    /**
     * 查询用户信息
     */
    private fun query_user_center() {
        // onError and onSuccess both end the pull-to-refresh animation, so a refresh started by
        // the user stops once the request returns either way.
        presenter.query_user_center(object :
            ProgressDialogCallBack<UserInfoBean>(mProgressDialog, false, false) {
            override fun onError(e: ApiException?) {
                super.onError(e)
                refreshLayout.finishRefresh()
            }

            override fun onSuccess(userInfo: UserInfoBean?) {
                // finishRefresh runs before the null check so an empty response still stops the
                // refresh indicator.
                refreshLayout.finishRefresh()
                if (userInfo != null) {
                    GlideUtils.getInstance()
                        .loadImages(activity, iv_avatar, userInfo.avatar, R.mipmap.ic_default_avatar)
                    tv_nickname.text = userInfo.nickname ?: ""
                    userInfo.userType?.run {
                        if (this == 2) {
                            // This check runs before saveUserInfo below, so the stored type is
                            // still the one from before this response; a switch to type 2 posts
                            // user_role_switch, which this fragment also receives in onChangeRole
                            // and answers with another load while visible.
                            if (PreferenceHelper.user_type() != userInfo.userType) {
                                BusUtils.post("user_role_switch")
                            }
                        }
                    }
                    LoginUtils.saveUserInfo(userInfo)

                    // Any userType other than 2, null included, gets the regular layout showing
                    // payBalance with the wallet and apply entries; type 2 gets the author layout
                    // showing incomeBalance, the status group and the author settings. For
                    // example, userType 1 with payBalance 50 shows 50 under the plain diamond
                    // label.
                    if (userInfo.userType == null || userInfo.userType != 2) {
                        tv_diamonds_msg.text = "钻石"
                        radioGroup.visibility = View.GONE
                        layout_author.visibility = View.GONE
                        tv_my_wallet.visibility = View.VISIBLE
                        line_wallet.visibility = View.VISIBLE
                        tv_author.visibility = View.VISIBLE
                        line_author.visibility = View.VISIBLE
                        tv_diamondsNum.text = userInfo.payBalance.toString()
                    } else {
                        tv_diamonds_msg.text = "可提现钻石"
                        radioGroup.visibility = View.VISIBLE
                        layout_author.visibility = View.VISIBLE
                        tv_my_wallet.visibility = View.GONE
                        line_wallet.visibility = View.GONE
                        tv_author.visibility = View.GONE
                        line_author.visibility = View.GONE
                        tv_diamondsNum.text = userInfo.incomeBalance.toString()
                    }
                    tv_interestNum.text = userInfo.followNum.toString()  //关注数量
                    tv_followerNum.text = userInfo.fanNum.toString() //粉丝
                    // Statuses other than 1 and 3 leave both radio buttons as they are, and spend
                    // the skip flag so that the next tap is sent.
                    when (userInfo.status) {
                        1 -> {
                            // Checking a button goes through the radio group, so the subscriber in
                            // checkedChanges sees it. On the first load isFirst absorbs it; on a
                            // later load that changes the selection, the subscriber sends this
                            // same status back and stores it.
                            rb_2.isChecked = true
                        }
                        3 -> {
                            rb_1.isChecked = true
                        }
                        else -> isFirst = false
                    }
                }
            }
        })
    }

    /**
     * Sends the status code to the server; 3 and 1 are the only values passed from checkedChanges.
     * Success is ignored and a failure only shows its message, leaving the locally stored value
     * and the checked button as they were.
     */
    private fun set_up_status(state: Int) {
        //在线状态（3->忙碌,1->在线）
        presenter.set_up_status(state, object : SimpleCallBack<Any>() {
            override fun onError(e: ApiException?) {
                ToastUtils.showShort(e?.message)
            }

            override fun onSuccess(t: Any?) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        // Pull-to-refresh reloads the user through query_user_center, whose callbacks end the
        // refresh.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                query_user_center()
            }
        })
        //修改资料
        addDisposable(RxView.clicks(iv_avatar).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // accountState 1 opens profile editing and 2 shows the frozen-account toast; any
                // other value ignores the tap. throttleFirst keeps only the first tap within each
                // second.
                if (PreferenceHelper.accountState() == 1) {
                    ActivityUtils.startActivity(EditProfileActivity::class.java)
                } else if (PreferenceHelper.accountState() == 2) {//1.正常 2.冻结
                    ToastUtils.showShort(getString(R.string.tip_account_frozen))
                }
            })

        // The edit icon follows the same account-state rule as the avatar tap.
        addDisposable(RxView.clicks(iv_edit).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (PreferenceHelper.accountState() == 1) {
                    ActivityUtils.startActivity(EditProfileActivity::class.java)
                } else if (PreferenceHelper.accountState() == 2) {//1.正常 2.冻结
                    ToastUtils.showShort(getString(R.string.tip_account_frozen))
                }
            })
        //申请认证
        addDisposable(RxView.clicks(tv_author).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Only an account in state 1 reaches the audit-status query, which then chooses
                // between the pending toast and the application screen.
                if (PreferenceHelper.accountState() == 1) {
                    query_auth_audit_status()
                } else if (PreferenceHelper.accountState() == 2) {//1.正常 2.冻结
                    ToastUtils.showShort(getString(R.string.tip_account_frozen))
                }
            })
        //黑名单
        addDisposable(RxView.clicks(tv_blacklist).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ActivityUtils.startActivity(BlackListActivity::class.java)
            })
        //建议
        addDisposable(RxView.clicks(tv_suggest).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // When the IM client is already logged in, the session with sys002 opens at once;
                // otherwise query_yunxin_id runs first and the session opens only from loginSuc.
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    SessionHelper.startP2PSession(activity, "sys002")
                } else {
                    IMLoingHelper.getInstance().query_yunxin_id(
                        object : IMLoingHelper.LoginCallBack {
                            override fun loginStart() {
                                // The dialog is cancelable, and cancelling it aborts the pending
                                // login and dismisses the dialog.
                                DialogMaker.showProgressDialog(
                                    activity,
                                    null,
                                    "链接中...",
                                    true
                                ) { dialog ->
                                    IMLoingHelper.getInstance().abort()
                                    DialogMaker.dismissProgressDialog()
                                }
                            }

                            override fun loginSuc() {
                                DialogMaker.dismissProgressDialog()
                                SessionHelper.startP2PSession(activity, "sys002")
                            }

                            // A failed login only closes the dialog; no message is shown here.
                            override fun loginFailed() {
                                DialogMaker.dismissProgressDialog()
                            }
                        })
                }
            })
        //设置
        addDisposable(RxView.clicks(tv_setting).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ActivityUtils.startActivity(SettingActivity::class.java)
            })
        //我的钱包
        addDisposable(RxView.clicks(layout_diamonds).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The wallet opens with the income title for a stored user_type of 2 and with null
                // otherwise, so this entry follows the role saved on the device rather than the
                // layout currently shown.
                if (PreferenceHelper.user_type() == 2) {
                    MyWalletActivity.startActivity("我的收益")
                } else {
                    MyWalletActivity.startActivity(null)
                }
            })
        //关注
        addDisposable(RxView.clicks(layout_follow).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                val bundle = Bundle()
                // The follow and fan entries both open FollowAndFansActivity; only the currentItem
                // value differs, 0 here and 1 for fans.
                bundle.putInt("currentItem", 0)
                ActivityUtils.startActivity(
                    bundle,
                    FollowAndFansActivity::class.java
                )
            })
        //粉丝
        addDisposable(RxView.clicks(layout_fans).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                val bundle = Bundle()
                bundle.putInt("currentItem", 1)
                ActivityUtils.startActivity(
                    bundle,
                    FollowAndFansActivity::class.java
                )
            })
        //点击我的钱包
        addDisposable(RxView.clicks(tv_my_wallet).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // tv_my_wallet is made visible only in the regular layout and always opens the
                // wallet without a title, while tv_author_wall below always passes the income
                // title.
                MyWalletActivity.startActivity(null)
            })
        //点击我的收益
        addDisposable(RxView.clicks(tv_author_wall).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                MyWalletActivity.startActivity("我的收益")
            })
        //主播-编辑价格
        addDisposable(RxView.clicks(tv_setting_price).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ActivityUtils.startActivity(
                    SetPriceActivity::class.java
                )
            })
        //主播-编辑神颜
        addDisposable(RxView.clicks(tv_setting_face).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                ActivityUtils.startActivity(
                    SetBeautyInfoActivity::class.java
                )
            })
        // Subscribed after the click handlers; from here on, any checked change, including those
        // made by query_user_center, reaches the status logic.
        checkedChanges()
    }

    override fun createPresenter(): UserInfoPresenter? = UserInfoPresenter()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads whenever the fragment becomes visible again, so changes made in the opened
        // screens show on return; the isAdded check keeps the load from touching the views of a
        // detached fragment.
        if (isAdded) {
            query_user_center()
        }
    }

    @BusUtils.Bus(tag = "user_audit_info")
    fun onAuditInfoSuc() {
        // Bus events that arrive while the fragment is hidden trigger no load here; the next
        // onSupportVisible reload covers them.
        if (isSupportVisible) {
            query_user_center()
        }
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // First load, when the fragment is lazily initialised.
        query_user_center()
    }

    /**
     * 用户角色切换
     */
    @BusUtils.Bus(tag = "user_role_switch")
    fun onChangeRole() {
        if (isSupportVisible) {
            query_user_center()
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

}
