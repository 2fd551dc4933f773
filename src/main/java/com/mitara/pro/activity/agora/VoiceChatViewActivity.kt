/*
 * Runs a one-to-one voice call screen for an order, for both the caller and the callee. The caller
 * joins the RTC channel at once and plays a looping ring track. The callee hears a local ring and
 * joins only after pressing accept. A 30-second countdown ends unanswered calls. When the remote
 * user joins, the UI switches to the in-call layout. When remote audio starts, billing begins and
 * an interval timer sends heartbeats. Hang-ups from the close button, remote offline, bus notices
 * or the heartbeat limit go through onCallHangUp, which the endCall flag limits to one run; it
 * reports a state code to the server and then finishes.
 */
package com.mitara.pro.activity.agora

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.faceunity.nama.utils.ThreadHelper
import com.jakewharton.rxbinding2.view.RxView
import com.mivalio.common.utils.DateTimeUtils
import com.mitara.pro.R
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.base.RtcEngineEventHandler
import com.mitara.pro.dialog.DialogComm
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.helper.AgoraHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.model.CallMsgModel
import com.mitara.pro.netty.CallCounter
import com.mitara.pro.netty.NettyHelper
import com.mitara.pro.utils.CallTimerUtils
import com.mitara.pro.utils.GlideUtils
import com.mitara.pro.utils.MediaPlayerUtils
import com.mitara.pro.utils.NIMUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.agora.rtc.Constants
import java.util.concurrent.TimeUnit

/**
 * Receives both timer callbacks (countdown and elapsed interval) and RTC events itself, so all
 * call state changes land on this activity's fields.
 */
class VoiceChatViewActivity : FUViewActivity(), CallTimerUtils.CallIntervalTimeCallBack,
    RtcEngineEventHandler, CallTimerUtils.CallCountDownCallBack {


    companion object {

        private val TAG = VoiceChatViewActivity::class.java.simpleName

        /**
         * Used as the divisor for intervalCount and as the modulus that picks heartbeat ticks; a
         * tick at 65000 ms gives intervalCount 2.
         */
        private var ONLINE_TIME = 30000 //心跳间隔时间

    }

    /**
     * Stays -1 until onUserJoined records the first remote uid. onBackPressedSupport and
     * onCallHangUp branch on it: cancel the invite, or hang up a live call.
     */
    private var mRemoteUid: Int = -1 //对方是否已加入房间
    /**
     * Set when remote audio starts. onCallHangUp uses it to choose codes 8/9 plus the end page, or
     * codes 4/5 with a plain finish.
     */
    private var startDeduct = false //是否开始扣费
    /**
     * Count of whole heartbeat intervals elapsed, sent with every server report; it is 0 until the
     * interval timer ticks.
     */
    private var intervalCount = 0
    /**
     * Guards onCallHangUp so its report and navigation happen once, even when several hang-up
     * triggers fire.
     */
    private var endCall = false // 是否结束通话
    /**
     * Keeps bus notices "3" and "10" from calling nettyCallHangUp more than once.
     */
    private var nettyHangUp = false

    /**
     * One timer object holds both the call countdown and the elapsed interval; onDestroy stops
     * both.
     */
    private val callTimerUtils by lazy { CallTimerUtils() }

    /**
     * 初始化引擎，加入频道
     */
    private fun initEngineAndJoinChannel() {
        try {
            // A failure here is swallowed so the join and ring steps below still run.
            worker.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        } catch (e: Exception) {
        }
        val orderBean = orderBean
        if (orderBean != null) {
            //呼叫方加入频道并播放彩铃
            if (orderBean.userId == PreferenceHelper.userIdStr()) {
                joinChannel()
                // Ring track for the caller; onUserJoined and onDestroy stop this mixing.
                rtcEngine.startAudioMixing(
                    "/assets/phobos.mp3", true, true, 3
                )
            } else {
                //接听
                ThreadHelper.getInstance().execute {
                    // The callee's ring plays off the main thread and is released in finish or
                    // when the remote user joins.
                    MediaPlayerUtils.getInstance().playerVoice()
                }
            }
        }
        // Runs for both roles; stopped by accept, by onUserJoined, or by back press; otherwise
        // onCallCountdown finishes the screen at zero.
        callTimerUtils.startCallCountdown(30, this)
    }

    /**
     * 加入频道
     */
    private fun joinChannel() {
        val orderBean = orderBean
        if (orderBean != null) {
            // Reports code 1 before joining. The channel name is the orderId and the local uid is
            // the stored user id as an Int.
            NettyHelper.getInstance()
                .sendVideoDataToServer(orderBean.orderId, 1, intervalCount)
            worker.joinChannel(orderBean.orderId, PreferenceHelper.userId().toInt())
        }
    }

    /**
     * Notices "3" and "10" end the call through nettyCallHangUp, at most once. "8" and "9" only
     * open dialogs that lead to the wallet, and the call continues. Dialogs are built inside
     * runOnUiThread.
     */
    private fun callCover(videoState: String) {
        if ("3" == videoState) {
            //通话中有取消情况
            if (!nettyHangUp) {
                nettyHangUp = true
                nettyCallHangUp(videoState)
            }
        } else if ("8" == videoState) {
            //余额不足
            runOnUiThread {
                DialogComm2(this, "通话余额不足，请及时充值",
                    "取消", "去充值") {
                    MyWalletActivity.startActivity(null)
                }
            }
        } else {
            if ("9" == videoState) {
                runOnUiThread {
                    DialogComm(this, "涉黄提示") {
                        MyWalletActivity.startActivity(null)
                    }
                }
            } else if ("10" == videoState) {
                if (!nettyHangUp) {
                    nettyHangUp = true
                    nettyCallHangUp(videoState)
                }
            }
        }

    }

    /**
     * If the countdown is still running, the call was never connected. It then shows a toast and
     * finishes without a server report; only the caller also sends an IM message. Otherwise,
     * including when no countdown exists, it goes to onCallHangUp(false).
     */
    private fun nettyCallHangUp(videoState: String) {
        if ("3" == videoState) {
            if (null != callTimerUtils.disposableCallCountdown) {
                val disposable = callTimerUtils.disposableCallCountdown
                //呼叫倒计时仍在进行
                if (!disposable.isDisposed) {
                    val orderBean = orderBean
                    if (orderBean != null) {
                        if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                            runOnUiThread {
                                ToastUtils.showShort("对方已拒绝")
                            }
                            NIMUtils.sendCallMsg(orderBean, "对方已拒绝", 2)
                        } else {
                            runOnUiThread {
                                ToastUtils.showShort("对方已取消")
                            }
                        }
                    }
                    finish()
                    return
                }
            }
            onCallHangUp(false)
        } else if ("10" == videoState) {
            runOnUiThread {
                ToastUtils.showShort("系统检测到当前账号存在违规操作，已被管理员强制下线")
            }
            onCallHangUp(false)
        }
    }

    /**
     * 通话中取消
     */
    private fun onCallHangUp(onUserOffline: Boolean) {
        if (endCall) return

        endCall = true
        val orderBean = orderBean
        if (orderBean != null) {
            // Stops the interval timer first so no heartbeat is sent after the call has ended.
            callTimerUtils.stopCallIntervalTime()
            if (mRemoteUid != -1) {
                //已开始扣费，结束后跳转到结束页面
                if (startDeduct) {
                    if (onUserOffline) {
                        if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                            NettyHelper.getInstance().sendVideoDataToServer(
                                orderBean.orderId, 8, intervalCount
                            )
                        } else {
                            NettyHelper.getInstance().sendVideoDataToServer(
                                orderBean.orderId, 9, intervalCount
                            )
                        }
                    } else {
                        if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                            NettyHelper.getInstance().sendVideoDataToServer(
                                orderBean.orderId, 9, intervalCount
                            )
                        } else {
                            NettyHelper.getInstance().sendVideoDataToServer(
                                orderBean.orderId, 8, intervalCount
                            )
                        }
                    }

                    // Only billed calls reach the end page, which receives the order as a
                    // parcelable.
                    val bundle = Bundle()
                    bundle.putParcelable("orderBean", orderBean)
                    ActivityUtils.startActivity(bundle, CallEndActivity::class.java)
                    finish()
                } else {
                    // The remote user joined but audio never started: the caller reports 4 and the
                    // callee 5, with no end page.
                    if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                        NettyHelper.getInstance().sendVideoDataToServer(
                            orderBean.orderId, 4, intervalCount
                        )
                    } else {
                        NettyHelper.getInstance().sendVideoDataToServer(
                            orderBean.orderId, 5, intervalCount
                        )
                    }
                    finish()
                }
            } else {
                // No remote user ever joined, so nothing is reported.
                finish()
            }
        }
    }

    override fun deInitUIAndEvent() {
        AgoraHelper.getInstance().destroy()
        // Detaches this activity as the RTC listener so callbacks stop arriving.
        eventHandler.setRtcEventHandler(null)
        worker.leaveChannel()
    }

    override fun finish() {
        // Every hang-up path ends in finish, so the callee's ring is released on each exit.
        MediaPlayerUtils.getInstance().releaseVoice()
        super.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_chat_view
    }

     override fun getStubView(): ViewStub = findViewById(R.id.view_stub_svg)

    override fun initData() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.video_menu_gift).setOnClickListener { openSendGiftDialog(2) }
        // throttleFirst drops taps within one second so a double tap runs the hang-up logic once.
        addDisposable(RxView.clicks(findViewById<TextView>(R.id.btn_call_close))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onBackPressedSupport() })

        addDisposable(RxView.clicks(findViewById<TextView>(R.id.btn_accept_answer))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (orderBean != null) {
                    // Stops the countdown before joining so the 30-second timeout cannot close an
                    // accepted call.
                    callTimerUtils.stopCallCountdown()
                    joinChannel()
                } else {
                    finish()
                }
            })
    }

    override fun initUIAndEvent() {
        // The handler is registered before the join so join callbacks reach this activity.
        eventHandler.setRtcEventHandler(this)
        initEngineAndJoinChannel()
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        val orderBean = orderBean
        if (orderBean != null) {
            // The caller sees the target's profile. The callee sees the caller's profile and gets
            // the accept button.
            if (orderBean.userId == PreferenceHelper.userIdStr()) {
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar_bg),
                    orderBean.targetAvatar, R.mipmap.ic_default_avatar
                )
                GlideUtils.getInstance().loadImages(
                    this, findViewById(R.id.iv_avatar),
                    orderBean.targetAvatar, R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_nickname).text = orderBean.targetNickname
            } else {
                GlideUtils.getInstance().loadImages(
                    this,
                    findViewById(R.id.iv_avatar_bg),
                    orderBean.avatar, R.mipmap.ic_default_avatar
                )
                GlideUtils.getInstance().loadImages(
                    this, findViewById(R.id.iv_avatar),
                    orderBean.avatar, R.mipmap.ic_default_avatar
                )
                findViewById<TextView>(R.id.tv_nickname).text = orderBean.nickname

                findViewById<TextView>(R.id.tv_call_type).text = "邀请你语音通话"
                findViewById<TextView>(R.id.btn_accept_answer).visibility = View.VISIBLE
            }
        }
        // Engine setup runs only when every requested permission is granted; otherwise no join or
        // countdown starts.
        RxPermissions(this).request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        ).subscribe { granted ->
            if (granted) {
                initUIAndEvent()
            }
        }
    }

    override fun onRetryBtnClick() {

    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun onBackPressedSupport() {
        // Once the remote user has joined, the close button hangs up the live call; before that it
        // cancels or declines.
        if (mRemoteUid != -1) {
            onCallHangUp(true)
        } else {
            //防止倒计时结束，点了取消,先取消倒计时，在执行操作
            callTimerUtils.stopCallCountdown()
            val orderBean = orderBean
            if (orderBean != null) {
                if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                    // Caller cancel: reports 2 and sends an IM notice; the callee path reports 3
                    // instead.
                    NettyHelper.getInstance().sendVideoDataToServer(orderBean.orderId, 2, intervalCount)
                    NIMUtils.sendCallMsg(orderBean, "已取消", 1)
                    finish()
                } else {
                    NettyHelper.getInstance().sendVideoDataToServer(orderBean.orderId, 3, intervalCount)
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    override fun onCallIntervalTime(time: Long?) {
        if (time != null) {
            // time is elapsed milliseconds; 90000 gives intervalCount 3.
            intervalCount = time.div(ONLINE_TIME).toInt()

            // Only exact multiples fire, so ticks at 30000 and 60000 send a heartbeat but a tick
            // at 0 does not.
            if (time != 0L && time % ONLINE_TIME == 0L) {
                Log.i(TAG, "30秒發送一次視頻心跳")
                val orderBean = orderBean
                if (orderBean != null) {
                    // The shared CallCounter caps heartbeats: once it exceeds 2, code 10 is sent
                    // and the call hangs up; otherwise it increments and code 7 is sent.
                    if (CallCounter.getInstance().countNumber > 2) {
                        NettyHelper.getInstance().sendVideoDataToServer(
                            orderBean.orderId, 10, intervalCount
                        )
                        onCallHangUp(false)
                    } else {
                        CallCounter.getInstance().incrementAndGet()
                        NettyHelper.getInstance().sendVideoDataToServer(
                            orderBean.orderId, 7, intervalCount
                        )
                    }
                }
            }
        }
        runOnUiThread {
            // The clock label is updated on every tick, not only on heartbeat ticks.
            findViewById<TextView>(R.id.tv_time).text = DateTimeUtils.formatMillSecondClock(time)
        }
    }

    /**
     * 收到通话状态通知（取消、余额不足、涉黄提示、强制下线）
     */
    @BusUtils.Bus(tag = "call_invitation")
    fun onCallInvitation(videoState: String) {
        // Notices are ignored without an order; both roles go through callCover the same way.
        val orderBean = orderBean
        if (orderBean != null) {
            if (orderBean.userId.equals(PreferenceHelper.userIdStr())) {
                callCover(videoState)
            } else {
                callCover(videoState)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ring mixing and both timers so no callback runs after destruction.
        rtcEngine.stopAudioMixing()
        callTimerUtils.stopCallIntervalTime()
        callTimerUtils.stopCallCountdown()
    }

    @BusUtils.Bus(tag = "ref_diamonds")
    fun onRefDiamonds(balance: String) {
        // Stores the new balance on the order, and refreshes the gift dialog only while it is
        // showing.
        orderBean?.balance = balance
        if (dialogSendGift != null) {
            if (dialogSendGift!!.isShowing) {
                runOnUiThread {
                    dialogSendGift?.setDiamonds(balance)
                }
            }
        }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {

    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        // Remote audio starting marks the call as billable, reports 6 and starts the interval
        // timer that drives heartbeats and the clock.
        if (state == Constants.REMOTE_AUDIO_STATE_STARTING) {
            val orderBean = orderBean
            if (orderBean != null) {
                startDeduct = true
                //通话开始
                NettyHelper.getInstance().sendVideoDataToServer(
                    orderBean.orderId, 6, intervalCount
                )
                callTimerUtils.startCallInterval(this)
            }
        }
    }

    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {

    }

    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {
        runOnUiThread {
            // The payload is decoded as text and parsed as JSON. Only when a is 1 and c has a
            // non-empty giftSvg does it play an animation; parse errors are ignored.
            val message = String(data)
            LogUtils.i(message)
            try {
                val command = JSON.parseObject(message, CallMsgModel::class.java)
                if (command.a == 1) {
                    val gift = command.c
                    if (gift != null && !TextUtils.isEmpty(gift.giftSvg)) {
                        playerSVGA(gift.giftSvg!!)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        // Only the first remote user counts; later joins are ignored.
        if (mRemoteUid != -1) {
            //已有对方加入
            return
        }
        mRemoteUid = uid
        // Stops the countdown so the unanswered timeout cannot end the now-connected call.
        callTimerUtils.stopCallCountdown()
        //切换到通话中界面
        runOnUiThread {
            findViewById<TextView>(R.id.tv_call_type).visibility = View.GONE
            findViewById<TextView>(R.id.textView2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_call_close).text = "挂断"
            val orderBean = orderBean
            if (orderBean != null) {
                if (orderBean.userId == PreferenceHelper.userIdStr()) {
                    findViewById<ImageView>(R.id.video_menu_gift).visibility = View.VISIBLE
                    // The caller's ring track stops here and the gift button appears; the callee
                    // instead releases its ring and hides accept.
                    rtcEngine.stopAudioMixing()
                } else {
                    //接听
                    MediaPlayerUtils.getInstance().releaseVoice()
                    findViewById<TextView>(R.id.btn_accept_answer).visibility = View.GONE
                }
            }
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        Log.i(TAG, "提示有远端用户/主播离开了频道（或掉线） $uid ")
        // Passes false, so once billing has started the caller reports 9 and the callee reports 8.
        onCallHangUp(false)
    }

    /**
     * 呼叫倒计时
     *
     * @param time
     */
    override fun onCallCountdown(time: Int) {
        // At zero only the caller shows "no answer", reports 2 and sends an IM notice; both roles
        // then finish.
        if (time <= 0) {
            callTimerUtils.stopCallCountdown()
            val orderBean = orderBean
            if (orderBean != null && orderBean.userId == PreferenceHelper.userIdStr()) {
                ToastUtils.showShort("对方无应答")
                NettyHelper.getInstance().sendVideoDataToServer(orderBean.orderId, 2, intervalCount)
                NIMUtils.sendCallMsg(orderBean, "对方无应答", 3)
            }
            finish()
        }
    }
}
