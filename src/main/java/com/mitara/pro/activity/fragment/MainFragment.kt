package com.mitara.pro.activity.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.fragment.home.HomeFragment
import com.mitara.pro.activity.fragment.rank.HomeRankFragment
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.dialog.DialogEditPwd
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.uikit.business.recent.RecentContactsFragment
import com.mitara.pro.utils.LoginUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * The main screen: the home, rank, messages and mine tabs with the unread count on messages, and
 * the prompts after a login (set a password, complete the profile).
 */
class MainFragment : BaseFragment<UserInfoPresenter>() {

    companion object {
        fun newInstance(currentItem: Int): MainFragment {
            val args = Bundle()
            args.putInt("currentItem", currentItem)
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var currentItem = 0
    private var pwdDialog: DialogEditPwd? = null

    override fun getLayoutId() = R.layout.fragment_main

    override fun getArgument() {
        currentItem = arguments?.getInt("currentItem", 0) ?: 0
    }

    override fun createPresenter() = UserInfoPresenter()

    override fun useEventBus() = true

    private fun tabs(): List<TextView> = listOf(tv_tab_home, tv_tab_rank, tv_tab_msg, tv_tab_mine)

    override fun initView() {
        val fragments = arrayListOf<Fragment>(
            HomeFragment.newInstance(),
            HomeRankFragment.newInstance(),
            RecentContactsFragment.newInstance(),
            MineFragment.newInstance()
        )
        // The tabs change only through the tab bar, and all four stay alive while switching.
        mViewPager.setScrollable(false)
        mViewPager.offscreenPageLimit = fragments.size
        mViewPager.adapter = LazyPagerAdapter(childFragmentManager, fragments, null)
    }

    override fun initListener() {
        tabs().forEachIndexed { index, tab ->
            tab.setOnClickListener { mViewPager.setCurrentItem(index, false) }
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showTab(position)
            }
        })
    }

    override fun initData() {
        mViewPager.setCurrentItem(currentItem, false)
        showTab(currentItem)
        onRefUnread()
    }

    /** Back from another screen (e.g. a chat that was read): the badge follows the unread total. */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onRefUnread()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // A reminder left from an earlier start is shown again.
        onLoginSetPwd()
    }

    private fun showTab(position: Int) {
        currentItem = position
        tabs().forEachIndexed { index, tab ->
            tab.isSelected = index == position
            tab.setTextColor(ContextCompat.getColor(requireContext(), if (index == position) R.color.colorAccent else R.color.gary_99))
        }
    }

    /**
     * Back to the home tab, e.g. after a logout.
     */
    @BusUtils.Bus(tag = "change_main_tab")
    fun onChangeMainTab() {
        ThreadUtils.runOnUiThread {
            if (view == null) return@runOnUiThread
            mViewPager.setCurrentItem(0, false)
            onRefUnread()
        }
    }

    /**
     * Shows the IM unread total on the messages tab, hidden at 0 and capped at "99+".
     */
    @BusUtils.Bus(tag = "ref_unread")
    fun onRefUnread() {
        ThreadUtils.runOnUiThread {
            if (view == null) return@runOnUiThread
            val count = if (PreferenceHelper.isLogin()) NIMClient.getService(MsgService::class.java).totalUnreadCount else 0
            tv_unread.visibility = if (count > 0) View.VISIBLE else View.GONE
            tv_unread.text = if (count > 99) "99+" else count.toString()
        }
    }

    /**
     * Asks a logged-in user without a password to set one, while the "sp_login_uppwd" reminder is
     * on. Closing the dialog or setting the password turns the reminder off.
     */
    @BusUtils.Bus(tag = "login_set_pwd")
    fun onLoginSetPwd() {
        ThreadUtils.runOnUiThread { showSetPwd() }
    }

    private fun showSetPwd() {
        if (activity == null || !PreferenceHelper.isLogin() || pwdDialog?.isShowing == true) return
        if (!SPUtils.getInstance("sp_login_uppwd").getBoolean("sp_login_uppwd", false)) return
        pwdDialog = DialogEditPwd(requireActivity(), "请设置8-16位登录密码", object : DialogEditPwd.DialogEditPwdCallBack {
            override fun onEditPwdCallBack(pwd: String?) {
                pwd ?: return
                presenter.update_password(PreferenceHelper.userId(), pwd, object : SimpleCallBack<Any>() {
                    override fun onSuccess(t: Any?) {
                        SPUtils.getInstance("sp_login_uppwd").put("sp_login_uppwd", false)
                        ToastUtils.showShort("密码设置成功")
                        ThreadUtils.runOnUiThread { pwdDialog?.dismiss() }
                    }

                    override fun onError(e: ApiException?) {
                        ToastUtils.showShort(e?.message)
                    }
                })
            }
        })
    }

    /**
     * Opens the profile completion when the nickname or the avatar was never set.
     */
    @BusUtils.Bus(tag = "improveInfo")
    fun onImproveInfo() {
        if (PreferenceHelper.isLogin()) {
            LoginUtils.onImproveInfo()
        }
    }
}
