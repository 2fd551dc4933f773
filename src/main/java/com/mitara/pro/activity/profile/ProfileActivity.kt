/*
 * Shows another user's profile page. initData reads targetUserId from the intent and fetches the
 * profile through ProfilePresenter. The success callback stores profileBean, fills the header,
 * loads the album into the banner and builds the pager tabs through createTable. Later silent
 * fetches from onResume take the same path but only refresh the fragment on the current tab. The
 * menu, follow, chat and call handlers all read the shared profileBean and do nothing while it is
 * null, and the collapsing app bar sets the title bar's icons, title visibility and background
 * alpha.
 */
package com.mitara.pro.activity.profile

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bigkoo.convenientbanner.ConvenientBanner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.view.RxView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.mivalio.common.dialog.DialogMaker
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.ReportActivity
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.profile.fragment.ProfileUserInfoFragment
import com.mitara.pro.activity.profile.fragment.ProfileVideoFragments
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.bean.ProfileBean
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.config.SPConfig
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.dialog.DialogEditRemake
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.netty.CallUtils
import com.mitara.pro.presenter.BlackPresenter
import com.mitara.pro.presenter.FollowPresenter
import com.mitara.pro.presenter.ProfilePresenter
import com.mitara.pro.uikit.SessionHelper
import com.mitara.pro.utils.BannerUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

import java.util.concurrent.TimeUnit

/**
 * Implements AppBarLayout.OnOffsetChangedListener itself, so initListener can register this
 * activity with the app bar and onOffsetChanged receives every scroll offset.
 */
class ProfileActivity : BaseActivity<ProfilePresenter>(), AppBarLayout.OnOffsetChangedListener {
    /**
     * The retry button of the load-state page hands off to onFilterNetWork from the base class
     * rather than calling query_user_profile directly.
     */
    override fun onRetryBtnClick() {
        onFilterNetWork()
    }

    override fun createPresenter(): ProfilePresenter = ProfilePresenter()

    override fun getLayoutId(): Int = R.layout.activity_profile

    /**
     * Returning true asks the base class to wrap the layout in its LoadSir load-state handling,
     * which is what gives onRetryBtnClick its trigger.
     */
    override fun useLoadSir(): Boolean = true

    /**
     * Left as a no-op because this screen styles its own title bar in initView and
     * onOffsetChanged.
     */
    override fun setTitle() = Unit

    /**
     * Index of the selected pager page, kept in sync by the page listener in initListener;
     * createTable reads it to decide which fragment to refresh on a repeat fetch.
     */
    var position: Int = 0 //viewpage滑动到某一页

    /**
     * Stays null until the first successful profile fetch, so every handler that reads it through
     * ?. silently does nothing before then.
     */
    var profileBean: ProfileBean? = null

    /**
     * Zero means no target user: initData stops with a toast and onResume skips the refetch.
     */
    var targetUserId: Long = 0L

    /**
     * Created on first use; onDestroy calls cancelRequest on it, which creates it there if the
     * blacklist option was never used.
     */
    val blackPresenter by lazy { BlackPresenter() }

    val followPresenter by lazy { FollowPresenter() }

    // 1 = video call, 2 = voice call
    var callType: Int = 1

    /**
     * Parallel to mListFragment: index i is the title of fragment i, and the adapter is given both
     * lists in this order.
     */
    var mListTableTitle = arrayListOf<String>()

    /**
     * An empty title list is the signal that the tabs have not been built yet, so the lists are
     * filled only once per activity instance.
     */
    var mListFragment = arrayListOf<Fragment>()

    /**
     * Rebuilt on each album fetch; onResume and onStop only start or stop autoplay when it holds
     * more than one URL.
     */
    var bannerImages = arrayListOf<String>()

    /**
     * The first call (empty title list) builds the pages: two tabs, info and videos, when userType
     * is not 1, or only the info page with the tab strip hidden when userType is 1. Each later
     * call, such as after a silent refetch in onResume, rebuilds nothing. It only pushes fresh
     * data to the page given by position. For example, with position 1 the video fragment re-runs
     * query_user_videos, and the info page keeps its old data until selected and refetched.
     */
    fun createTable() {
        // createTable is only called from the profile success callback after profileBean is set,
        // but this guard keeps a stray call from building pages with no data.
        if (profileBean != null) {
            if (mListTableTitle.isEmpty()) {
                if (profileBean?.userType != 1) {
                    findViewById<SlidingTabLayout>(R.id.slidingTabLayout).visibility =
                        View.VISIBLE
                    mListTableTitle.add("资料")
                    mListFragment.add(ProfileUserInfoFragment.newInstance(profileBean))
                    mListTableTitle.add("视频")
                    mListFragment.add(ProfileVideoFragments.newInstance(targetUserId))
                } else {
                    findViewById<SlidingTabLayout>(R.id.slidingTabLayout).visibility = View.GONE
                    mListTableTitle.add("资料")
                    mListFragment.add(ProfileUserInfoFragment.newInstance(profileBean))
                }
                // The adapter gets the same list instances that later calls index into, so
                // mListFragment[0] and [1] are the fragments actually shown.
                val adapter = LazyPagerAdapter(supportFragmentManager, mListFragment, mListTableTitle)
                findViewById<ViewPager>(R.id.mViewPager).apply {
                    setAdapter(adapter)
                }
                // Bound after the adapter is set so the tab strip can read the page titles from
                // it.
                findViewById<SlidingTabLayout>(R.id.slidingTabLayout).setViewPager(
                    findViewById(
                        R.id.mViewPager
                    )
                )
            } else {
                // The safe casts cover userType 1, where only one fragment exists; no page index 1
                // is reachable then because the pager has a single page.
                when (position) {
                    0 -> {
                        (mListFragment[0] as? ProfileUserInfoFragment)?.setData(profileBean)
                    }
                    1 -> {
                        (mListFragment[1] as? ProfileVideoFragments)?.query_user_videos()
                    }
                }
            }
        }
    }

    /**
     * 查询主播相册
     */
    fun query_user_images(imgUrl: String?) {
        // Uses the shared progress dialog with both flags false, so this album fetch runs after
        // the profile fetch without its own visible progress.
        presenter.query_user_images(targetUserId,
            object :
                ProgressDialogCallBack<List<ResourcesBean>>(mProgressDialog, false, false) {
                override fun onSuccess(t: List<ResourcesBean>?) {
                    // Autoplay is stopped before the image list is replaced so the banner does not
                    // keep turning through the old list while it is rebuilt.
                    findViewById<ConvenientBanner>(R.id.convenientBanner).stopTurning()
                    bannerImages.clear()
                    // With no album images the banner falls back to a single image, the avatar URL
                    // passed in, so the header never shows an empty banner.
                    if (t.isNullOrEmpty()) {
                        bannerImages.add(imgUrl ?: "http://")
                        BannerUtils.initProfileBanner(
                            findViewById<ConvenientBanner>(R.id.convenientBanner),
                            bannerImages
                        )
                    } else {
                        // Null image URLs are replaced the same way as in the fallback branch, so
                        // the banner gets one entry per returned resource and keeps their order.
                        t.forEach {
                            bannerImages.add(it.imageUrl ?: "http://")
                        }
                        BannerUtils.initProfileBanner(
                            findViewById<ConvenientBanner>(R.id.convenientBanner),
                            bannerImages
                        )
                    }
                }
            })
    }

    /**
     * 获取用户主页信息
     */
    private fun query_user_profile(isShowProgress: Boolean, isCancel: Boolean) {
        // isShowProgress and isCancel are passed straight to the progress callback: initData
        // passes true, true for a visible cancelable dialog, and onResume passes false, false for
        // a silent refresh.
        presenter.query_user_profile(targetUserId,
            object :
                ProgressDialogCallBack<ProfileBean>(
                    mProgressDialog,
                    isShowProgress,
                    isCancel
                ) {
                override fun onSuccess(t: ProfileBean?) {
                    // Assigned before the UI work so the handlers and createTable read the new
                    // data, even if the UI block is still queued.
                    profileBean = t
                    // View updates are wrapped in runOnUiThread so they reach the main thread
                    // whichever thread delivers the callback.
                    runOnUiThread {
                        t?.apply {
                            findViewById<TextView>(R.id.title_name).text =
                                nickname.toString()
                            // On one's own profile the right title view and the button bar are
                            // both hidden.
                            if (userId == PreferenceHelper.userId()) {
                                findViewById<TextView>(R.id.title_text_right).visibility =
                                    View.GONE
                                findViewById<RelativeLayout>(R.id.layout_btn).visibility =
                                    View.GONE
                            }
                            // The button bar is also hidden when the viewed user's type equals the
                            // logged-in user's type, so only users of the other type see the chat
                            // and call buttons.
                            if (userType == PreferenceHelper.user_type()) {
                                findViewById<RelativeLayout>(R.id.layout_btn).visibility =
                                    View.GONE
                            }
                            // A missing status is passed to ProfileUtils.setOnline as 3.
                            ProfileUtils.setOnline(
                                status ?: 3,
                                findViewById<SuperButton>(R.id.sb_online)
                            )
                            // A non-empty remark replaces the nickname in the header; the title
                            // bar keeps showing the nickname set above.
                            findViewById<TextView>(R.id.tv_nickname).text =
                                (if (TextUtils.isEmpty(remarks)) nickname
                                else remarks).toString()
                            findViewById<TextView>(R.id.tv_followNum).text =
                                followTotal.toString()
                            findViewById<TextView>(R.id.tv_fansNum).text = fansTotal.toString()
                            // attentionState 0 shows the follow icon and any other value shows the
                            // already-followed icon, matching the 0 and 1 values the follow
                            // handler writes back.
                            if (attentionState == 0) {
                                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_profile_guanzhu)
                            } else {
                                findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_profile_yiguanzhu)
                            }
                            // For userType other than 1, prices are shown as the number plus a
                            // per-minute suffix; for example, videoPrice 30 gives "30钻/分钟".
                            if (userType != 1) {
                                findViewById<TextView>(R.id.tv_videoNum).text =
                                    StringBuilder().apply {
                                        append(videoPrice)
                                        append("钻/分钟")
                                    }.toString()
                                findViewById<TextView>(R.id.tv_voiceNum).text =
                                    StringBuilder().apply {
                                        append(voicePrice)
                                        append("钻/分钟")
                                    }.toString()
                            } else {
                                // For userType 1 both prices and both call buttons are hidden,
                                // matching createTable, which drops the video tab for the same
                                // type.
                                findViewById<TextView>(R.id.tv_videoNum).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_voiceNum).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_call_voice).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_call_video).visibility = View.GONE
                            }
                            // The avatar is passed as the banner fallback, then the tabs are built
                            // or refreshed; createTable relies on profileBean having been set
                            // above.
                            query_user_images(avatar)
                            createTable()
                        }
                    }
                }
            })
    }

    /**
     * Builds the prompt from a fixed text, the configured app name and a trailing '~'. The confirm
     * button opens LoginActivity with argument 1; the cancel text is given as the second button.
     */
    fun showDialogLogin() {
        val sb = StringBuilder()
        sb.append("请先登录，更多女神等你").append(SPConfig.app_name()).append('~')
        DialogComm2(this, sb.toString(), "取消", "马上登录", View.OnClickListener {
            LoginActivity.startActivity(1)
        })
    }

    override fun initData() {
        // Falls back to the current value (0 on a fresh instance) when the extra is missing, so a
        // missing extra takes the banned-user branch.
        targetUserId = intent.getLongExtra("targetUserId", targetUserId)
        if (targetUserId == 0L) {
            // The toast reports that the user is banned for a violation, and the return leaves the
            // page without a fetch, so profileBean stays null and all action buttons stay inert.
            ToastUtils.showShort("该用户因违规已被封禁")
            return
        }
        query_user_profile(true, true)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.title_right_view).setOnClickListener {
            // The menu needs both a login and a loaded profile. The remark option is offered only
            // when attentionState is 1. With the two-item array tv_menu3 cannot be tapped.
            if (PreferenceHelper.isLogin()) {
                // With no profile loaded yet the tap does nothing, even for a logged-in user.
                profileBean?.let { bean ->
                    DialogMenuOption(this,
                        if (bean.attentionState == 1) arrayOf(
                            "举报",
                            "加入黑名单",
                            "修改备注"
                        ) else arrayOf("举报", "加入黑名单"),
                        View.OnClickListener {
                            // Each option first rejects the user's own profile with a toast, even
                            // though the button bar is hidden there, because this menu lives in
                            // the title bar and stays reachable.
                            when (it?.id) {
                                R.id.tv_menu1 -> {
                                    if (bean.userId == PreferenceHelper.userId()) {
                                        ToastUtils.showShort("自己不能举报自己")
                                        return@OnClickListener
                                    }
                                    val bundle = Bundle()
                                    // A null userId is sent to ReportActivity as 0.
                                    bundle.putLong("targetUserId", bean.userId ?: 0L)
                                    ActivityUtils.startActivity(
                                        bundle,
                                        ReportActivity::class.java
                                    )
                                }
                                R.id.tv_menu2 -> {
                                    if (bean.userId == PreferenceHelper.userId()) {
                                        ToastUtils.showShort("不能把自己加入黑名单")
                                        return@OnClickListener
                                    }
                                    // The blacklist call shows a cancelable progress dialog. Only
                                    // a toast reports the result: nothing on this page changes,
                                    // and the user is not removed from view.
                                    blackPresenter.add_black(
                                        bean.userId,
                                        object :
                                            ProgressDialogCallBack<Any>(
                                                mProgressDialog,
                                                true,
                                                true
                                            ) {
                                            // super.onError runs first so the progress callback
                                            // can close its dialog, then the API message is
                                            // toasted on the main thread.
                                            override fun onError(e: ApiException?) {
                                                super.onError(e)
                                                runOnUiThread {
                                                    ToastUtils.showShort(e?.message)
                                                }
                                            }

                                            override fun onSuccess(t: Any?) {
                                                runOnUiThread {
                                                    ToastUtils.showShort("加入黑名单成功")
                                                }
                                            }
                                        })
                                }
                                R.id.tv_menu3 -> {
                                    if (bean.userId == PreferenceHelper.userId()) {
                                        ToastUtils.showShort("不能对自己修改备注")
                                        return@OnClickListener
                                    }
                                    // The dialog returns the entered text, which is sent to
                                    // update_note as is. On success the header nickname shows it
                                    // directly instead of refetching, so an empty remark shows as
                                    // empty until the next fetch swaps in the nickname again.
                                    DialogEditRemake(this@ProfileActivity,
                                        object : DialogEditRemake.DialogEditRemakeCallBack {
                                            override fun onEditRemakeCallBack(remake: String?) {
                                                presenter.update_note(
                                                    bean.userId,
                                                    remake,
                                                    object :
                                                        ProgressDialogCallBack<Any>(
                                                            mProgressDialog,
                                                            true,
                                                            true
                                                        ) {
                                                        override fun onError(e: ApiException?) {
                                                            super.onError(e)
                                                            runOnUiThread {
                                                                ToastUtils.showShort(e?.message.toString())
                                                            }
                                                        }

                                                        override fun onSuccess(t: Any?) {
                                                            runOnUiThread {
                                                                ToastUtils.showShort("修改备注成功")
                                                                findViewById<TextView>(R.id.tv_nickname).text =
                                                                    remake.toString()
                                                            }
                                                        }
                                                    })
                                            }
                                        })
                                }
                            }
                        })
                }
            } else {
                showDialogLogin()
            }
        }
        // Registers this activity so onOffsetChanged runs on each app bar scroll.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this)
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap cannot send two follow requests. The subscription goes to addDisposable with the
        // others below.
        addDisposable(
            RxView.clicks(findViewById<ImageView>(R.id.iv_follow))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    // Checked in this order: login, loaded profile, not self, then accountState.
                    // Only state 1 acts, state 2 shows the frozen-account toast, and any other
                    // state does nothing.
                    if (PreferenceHelper.isLogin()) {
                        profileBean?.also { bean ->
                            if (bean.userId == PreferenceHelper.userId()) {
                                ToastUtils.showShort("自己不能关注自己")
                                return@subscribe
                            }
                            if (PreferenceHelper.accountState() == 1) {
                                // State 0 follows directly. Any other state opens a one-item
                                // confirm menu before unfollowing.
                                if (bean.attentionState == 0) {
                                    ClickUtils.applyPressedViewScale(
                                        findViewById<ImageView>(R.id.iv_follow),
                                        0.7f
                                    )
                                    followPresenter.add_follow(
                                        bean.userId,
                                        object :
                                            ProgressDialogCallBack<Any>(
                                                mProgressDialog,
                                                true,
                                                true
                                            ) {
                                            override fun onError(e: ApiException?) {
                                                super.onError(e)
                                                runOnUiThread {
                                                    ToastUtils.showShort(e?.message.toString())
                                                }
                                            }

                                            override fun onSuccess(t: Any?) {
                                                // The page updates itself locally instead of
                                                // refetching. For example, a fans count of 10
                                                // becomes 11 here, and the next fetch in onResume
                                                // replaces it with the server value.
                                                profileBean?.attentionState = 1
                                                runOnUiThread {
                                                    findViewById<ImageView>(R.id.iv_follow).setImageResource(
                                                        R.mipmap.icon_profile_yiguanzhu
                                                    )
                                                    ToastUtils.showShort("关注成功")
                                                    profileBean?.apply {
                                                        fansTotal = fansTotal.plus(1)
                                                        findViewById<TextView>(R.id.tv_fansNum).text =
                                                            fansTotal.toString()
                                                    }
                                                }
                                            }
                                        })
                                } else {
                                    // Login is checked again inside the click, so an unfollow
                                    // cannot go out if the session ended while the menu was open.
                                    DialogMenuOption(
                                        this,
                                        arrayOf("取消关注此人"),
                                        View.OnClickListener {
                                            if (PreferenceHelper.isLogin()) {
                                                when (it?.id) {
                                                    R.id.tv_menu1 -> {
                                                        followPresenter.cancel_follow(
                                                            bean.userId,
                                                            object :
                                                                ProgressDialogCallBack<Any>(
                                                                    mProgressDialog,
                                                                    true,
                                                                    true
                                                                ) {
                                                                override fun onError(e: ApiException?) {
                                                                    super.onError(e)
                                                                    runOnUiThread {
                                                                        ToastUtils.showShort(e?.message.toString())
                                                                    }
                                                                }

                                                                override fun onSuccess(t: Any?) {
                                                                    // Mirror of the follow success: state back to 0,
                                                                    // icon reset and fans count lowered by one, for
                                                                    // example 11 back to 10.
                                                                    profileBean?.attentionState = 0
                                                                    runOnUiThread {
                                                                        findViewById<ImageView>(R.id.iv_follow).setImageResource(
                                                                            R.mipmap.icon_profile_guanzhu
                                                                        )
                                                                        ToastUtils.showShort("取消关注成功")
                                                                        profileBean?.apply {
                                                                            fansTotal =
                                                                                fansTotal.minus(1)
                                                                            findViewById<TextView>(R.id.tv_fansNum).text =
                                                                                fansTotal.toString()
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                    }
                                                }
                                            }
                                        })
                                }
                            } else if (PreferenceHelper.accountState() == 2) {
                                ToastUtils.showShort(getString(R.string.tip_account_frozen))
                            }
                        }
                    } else {
                        showDialogLogin()
                    }
                })
        // Chat follows the same login and accountState gate as follow, then needs the IM client to
        // be logged in before opening the session.
        addDisposable(
            RxView.clicks(findViewById<ImageView>(R.id.iv_chat))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    if (PreferenceHelper.isLogin()) {
                        if (PreferenceHelper.accountState() == 1) {
                            // Unlike the follow handler, the profile null check comes after the
                            // account check here, so a frozen account gets the toast even before
                            // the profile loads.
                            profileBean?.let { bean ->
                                if (bean.userId == PreferenceHelper.userId()) {
                                    ToastUtils.showShort("不能不能和自己聊天")
                                    return@subscribe
                                }
                                // When the IM client is already logged in the session opens at
                                // once; otherwise query_yunxin_id logs in first and the session
                                // opens from loginSuc.
                                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                                    ClickUtils.applyPressedViewScale(
                                        findViewById<ImageView>(R.id.iv_chat),
                                        0.7f
                                    )
                                    // bean.sessionId identifies the person to chat with and is
                                    // passed to SessionHelper.startP2PSession as is.
                                    SessionHelper.startP2PSession(this, bean.sessionId)
                                } else {
                                    IMLoingHelper.getInstance()
                                        .query_yunxin_id(object : IMLoingHelper.LoginCallBack {
                                            override fun loginStart() {
                                                // The progress dialog is cancelable, and cancelling
                                                // it aborts the IM login in progress, so loginSuc no
                                                // longer opens a chat the user gave up on.
                                                DialogMaker.showProgressDialog(
                                                    this@ProfileActivity,
                                                    null,
                                                    "链接中...",
                                                    true,
                                                    DialogInterface.OnCancelListener {
                                                        IMLoingHelper.getInstance().abort()
                                                        DialogMaker.dismissProgressDialog()
                                                    })
                                            }

                                            override fun loginSuc() {
                                                DialogMaker.dismissProgressDialog()
                                                SessionHelper.startP2PSession(
                                                    this@ProfileActivity,
                                                    bean.sessionId
                                                )
                                            }

                                            // On failure the dialog is only closed; the user gets
                                            // no message here and can tap again.
                                            override fun loginFailed() {
                                                DialogMaker.dismissProgressDialog()
                                            }
                                        })
                                }
                            }
                        } else if (PreferenceHelper.accountState() == 2) {
                            ToastUtils.showShort(getString(R.string.tip_account_frozen))
                        }
                    } else {
                        showDialogLogin()
                    }
                })
        // The voice call follows the same gates as chat, except that the self check is missing
        // here. Once IM is logged in, callType is set to 2 before createOrder.
        addDisposable(
            RxView.clicks(findViewById<ImageView>(R.id.iv_call_voice))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    if (PreferenceHelper.isLogin()) {
                        if (PreferenceHelper.accountState() == 1) {
                            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                                ClickUtils.applyPressedViewScale(
                                    findViewById<ImageView>(R.id.iv_call_voice),
                                    0.3f
                                )
                                // The bean check sits inside the IM branch, so with no loaded
                                // profile the tap only plays the press animation.
                                profileBean?.let { bean ->
                                    callType = 2
                                    CallUtils.getInstance().createOrder(bean.userId, callType)
                                }
                            } else {
                                // After an IM login started from this tap succeeds, the order is
                                // placed from loginSuc, so the user does not have to tap the call
                                // button again.
                                IMLoingHelper.getInstance()
                                    .query_yunxin_id(object : IMLoingHelper.LoginCallBack {
                                        override fun loginStart() {
                                            DialogMaker.showProgressDialog(
                                                this@ProfileActivity,
                                                null,
                                                "链接中...",
                                                true,
                                                DialogInterface.OnCancelListener {
                                                    IMLoingHelper.getInstance().abort()
                                                    DialogMaker.dismissProgressDialog()
                                                })
                                        }

                                        override fun loginSuc() {
                                            DialogMaker.dismissProgressDialog()
                                            ClickUtils.applyPressedViewScale(
                                                findViewById<ImageView>(R.id.iv_call_voice),
                                                0.3f
                                            )
                                            profileBean?.let { bean ->
                                                callType = 2
                                                CallUtils.getInstance()
                                                    .createOrder(bean.userId, callType)
                                            }
                                        }

                                        override fun loginFailed() {
                                            DialogMaker.dismissProgressDialog()
                                        }
                                    })
                            }
                        } else if (PreferenceHelper.accountState() == 2) {
                            ToastUtils.showShort(getString(R.string.tip_account_frozen))
                        }
                    } else {
                        showDialogLogin()
                    }
                })
        // Same flow as the voice call, but with callType 1 for a video call.
        addDisposable(
            RxView.clicks(findViewById<ImageView>(R.id.iv_call_video))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe {
                    if (PreferenceHelper.isLogin()) {
                        if (PreferenceHelper.accountState() == 1) {
                            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                                ClickUtils.applyPressedViewScale(
                                    findViewById<ImageView>(R.id.iv_call_video),
                                    0.3f
                                )
                                // callType is written to the field before use, so it always holds
                                // the type of the most recent call attempt.
                                profileBean?.let { bean ->
                                    callType = 1
                                    CallUtils.getInstance().createOrder(bean.userId, callType)
                                }
                            } else {
                                IMLoingHelper.getInstance()
                                    .query_yunxin_id(object : IMLoingHelper.LoginCallBack {
                                        override fun loginStart() {
                                            DialogMaker.showProgressDialog(
                                                this@ProfileActivity,
                                                null,
                                                "链接中...",
                                                true,
                                                DialogInterface.OnCancelListener {
                                                    IMLoingHelper.getInstance().abort()
                                                    DialogMaker.dismissProgressDialog()
                                                })
                                        }

                                        override fun loginSuc() {
                                            DialogMaker.dismissProgressDialog()
                                            ClickUtils.applyPressedViewScale(
                                                findViewById<ImageView>(R.id.iv_call_video),
                                                0.3f
                                            )
                                            profileBean?.let { bean ->
                                                callType = 1
                                                CallUtils.getInstance()
                                                    .createOrder(bean.userId, callType)
                                            }
                                        }

                                        override fun loginFailed() {
                                            DialogMaker.dismissProgressDialog()
                                        }
                                    })
                            }
                        } else if (PreferenceHelper.accountState() == 2) {
                            ToastUtils.showShort(getString(R.string.tip_account_frozen))
                        }
                    } else {
                        showDialogLogin()
                    }
                })
        // Keeps position in step with the visible page, which createTable uses to pick the
        // fragment to refresh.
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                super.onPageSelected(i)
                position = i
            }
        })
    }

    /**
     * The title starts hidden over a nearly transparent bar with white icons; onOffsetChanged
     * switches these once the app bar scrolls.
     */
    override fun initView() {
        findViewById<TextView>(R.id.title_name).setTextColor(ColorUtils.getColor(R.color.black_33))
        findViewById<TextView>(R.id.title_name).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.title_layouts).setBackgroundColor(Color.parseColor("#10000000"))
        findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_white)
        findViewById<ImageView>(R.id.title_right_view).setImageResource(R.mipmap.icon_more_white)
        // The banner is sized from the screen width: full width and 0.95 of it in height, for
        // example 1080 wide gives 1026 tall.
        var layout_params: ViewGroup.LayoutParams = findViewById<ConvenientBanner>(R.id.convenientBanner).layoutParams
        layout_params.width = ScreenUtils.getScreenWidth()
        layout_params.height = (ScreenUtils.getScreenWidth() * 0.95).toInt()
        findViewById<ConvenientBanner>(R.id.convenientBanner).layoutParams = layout_params
    }

    /**
     * Pending blacklist, follow and call-order requests are cancelled so their callbacks do not
     * touch views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        blackPresenter.cancelRequest()
        followPresenter.cancelRequest()
        CallUtils.getInstance().cancelRequest()
    }

    /**
     * Offsets run from 0 (fully expanded) down to minus totalScrollRange. Past 10 pixels of scroll
     * the icons turn black and the title shows; otherwise the white style returns.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val heightPx: Int = appBarLayout.totalScrollRange
        if (verticalOffset < -10) {
            findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_black)
            findViewById<ImageView>(R.id.title_right_view).setImageResource(R.mipmap.icon_more_black)
            findViewById<TextView>(R.id.title_name).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.title_left_view).setImageResource(R.mipmap.icon_return_white)
            findViewById<ImageView>(R.id.title_right_view).setImageResource(R.mipmap.icon_more_white)
            // The background set in this branch does not last: the argb call below runs after
            // either branch and sets the final color.
            findViewById<RelativeLayout>(R.id.title_layouts).setBackgroundColor(Color.parseColor("#10000000"))
            findViewById<TextView>(R.id.title_name).visibility = View.GONE
        }
        // Alpha grows with scroll: |255 / totalScrollRange * offset|, truncated. For example,
        // range 500 at offset -250 gives 127.5, so 127, half opaque white, and offset 0 gives 0,
        // fully transparent.
        findViewById<RelativeLayout>(R.id.title_layouts).setBackgroundColor(
            Color.argb(
                Math.abs(
                    255f / heightPx * verticalOffset
                ).toInt(), 255, 255, 255
            )
        )
    }

    /**
     * autoplay runs only when there is more than one image. The profile is refetched silently on
     * each resume when a user is given, online and logged in, so follow state, counts and remarks
     * changed elsewhere are picked up.
     */
    override fun onResume() {
        super.onResume()
        // A single fallback image is never autoplayed.
        if (bannerImages.size > 1) {
            findViewById<ConvenientBanner>(R.id.convenientBanner).startTurning()
        }
        // The silent refetch passes false, false so no progress dialog appears on each return to
        // the page.
        if (targetUserId != 0L && NetworkUtils.isConnected() && PreferenceHelper.isLogin()) {
            query_user_profile(false, false)
        }
    }

    /**
     * Mirrors onResume so the banner does not keep turning while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (bannerImages.size > 1) {
            findViewById<ConvenientBanner>(R.id.convenientBanner).stopTurning()
        }
    }
}
