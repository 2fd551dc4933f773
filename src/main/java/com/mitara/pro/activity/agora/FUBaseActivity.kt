package com.mitara.pro.activity.agora

import android.hardware.Camera
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mitara.pro.R
import com.mitara.pro.activity.agora.processor.media.data.VideoCaptureConfigInfo
import com.mitara.pro.dialog.DialogReport
import com.mitara.pro.helper.AgoraHelper
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.model.CallMsgModel
import com.mitara.pro.model.CallMsgUserModel
import com.mitara.pro.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_video_chat_view.*
import java.util.concurrent.TimeUnit

/**
 * Basic FaceUnity-related encapsulation
 */
abstract class FUBaseActivity : FUViewActivity() {

    /**
     * Sets the window's soft-input mode as a side effect before returning the layout, so the
     * keyboard starts hidden and the window pans rather than resizes when the keyboard opens.
     */
    override fun getLayoutId(): Int {
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return R.layout.activity_video_chat_view
    }

    /**
     * Builds a new config on each call: the full screen width and height, 30 fps, front camera and
     * NV21 frames delivered as byte arrays.
     */
    fun getVideoCaptureConfigInfo(): VideoCaptureConfigInfo {
        //采集信息
        val videoCaptureConfigInfo = VideoCaptureConfigInfo()
        //宽
        videoCaptureConfigInfo.videoCaptureWidth = ScreenUtils.getScreenWidth()
        //高
        videoCaptureConfigInfo.videoCaptureHeight = ScreenUtils.getScreenHeight()
        //FPS
        videoCaptureConfigInfo.videoCaptureFps = 30
        //摄像头
        videoCaptureConfigInfo.cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT
        //数据格式
        videoCaptureConfigInfo.videoCaptureFormat = VideoCaptureConfigInfo.CaptureFormat.NV21
        //采集类型
        videoCaptureConfigInfo.videoCaptureType = VideoCaptureConfigInfo.CaptureType.BYTE_ARRAY
        return videoCaptureConfigInfo
    }

    override fun initView() {
        orderBean?.let {
            // When the signed-in user owns the order, the other party's avatar and nickname come
            // from the target fields. Nothing is shown if orderBean is null.
            if (it.userId == PreferenceHelper.userIdStr()) {
                GlideUtils.getInstance().loadImages(this, iv_avatar, it.targetAvatar, R.mipmap.ic_default_avatar)
                tv_nickname.text = it.targetNickname
                iv_avatar_bg.visibility = View.VISIBLE
                // 背景
                GlideUtils.getInstance().loadImages(this, iv_avatar_bg, it.targetAvatar, R.mipmap.ic_default_avatar)
            } else {
                // Otherwise the order's own avatar and nickname are shown, and this side gets the
                // accept button while the mute-video button is hidden.
                GlideUtils.getInstance().loadImages(this, iv_avatar, it.avatar, R.mipmap.ic_default_avatar)
                iv_avatar_bg.visibility = View.VISIBLE
                // 背景
                GlideUtils.getInstance().loadImages(this, iv_avatar_bg, it.avatar, R.mipmap.ic_default_avatar)
                tv_nickname.text = it.nickname
                btn_accept_answer.visibility = View.VISIBLE
                btn_mute_video.visibility = View.GONE
            }
        }
    }

    /**
     * Runs the parent's listener setup first, then prepares the remote video view before wiring
     * the menu buttons.
     */
    override fun initListener() {
        super.initListener()
        videoChatView.initRemoteVideo()
        btn_switch_camera.setOnClickListener {
            layout_send_msg.visibility = View.GONE
            fu_view.visibility = View.GONE
            KeyboardUtils.hideSoftInput(this)
            onCameraChangeRequested()
        }
        // The message panel and fu_view are kept exclusive: opening one always hides the other.
        video_menu_send_message.setOnClickListener {
            fu_view.visibility = View.GONE
            if (layout_send_msg.visibility == View.VISIBLE) {
                layout_send_msg.visibility = View.GONE
            } else {
                layout_send_msg.visibility = View.VISIBLE
            }
        }
        video_menu_beauty.setOnClickListener {
            layout_send_msg.visibility = View.GONE
            KeyboardUtils.hideSoftInput(this)
            if (fu_view.visibility == View.GONE) {
                fu_view.visibility = View.VISIBLE
            } else {
                fu_view.visibility = View.GONE
            }
        }

        // throttleFirst passes the first click and drops any further clicks for the next 2
        // seconds, so a double tap sends only one message.
        addDisposable(RxView.clicks(video_menu_send).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Trims the text and removes every space character, so " hi there " becomes
                    // "hithere". Input made only of spaces ends up empty and nothing is sent.
                    val content = video_menu_content.text.toString().trim().replace(" ", "")
                    if (!TextUtils.isEmpty(content)) {
                        KeyboardUtils.hideSoftInput(video_menu_content)
                        // Clears the input before sending, so the same text is not sent again on
                        // the next click.
                        video_menu_content.setText("")
                        val model = CallMsgModel()
                        model.a = 0
                        model.b = CallMsgUserModel()
                        model.d = content
                        // Sends the model over the RTC stream, then shows it in the local log
                        // view.
                        AgoraHelper.getInstance().sendStreamMessage(rtcEngine, model)
                        log_recycler_view.logI(model)
                        layout_send_msg.visibility = View.GONE
                    }
                })

        video_menu_report.setOnClickListener {
            layout_send_msg.visibility = View.GONE
            fu_view.visibility = View.GONE
            KeyboardUtils.hideSoftInput(this)
            // The report dialog is created only when both orderBean and its targetUserId are
            // non-null.
            orderBean?.let {
                val targetUserId = it.targetUserId
                targetUserId?.let { DialogReport(this, targetUserId.toLong(), mProgressDialog) }
            }
        }

        video_menu_gift.setOnClickListener {
            layout_send_msg.visibility = View.GONE
            fu_view.visibility = View.GONE
            KeyboardUtils.hideSoftInput(this)
            // Each menu action first closes both panels and the keyboard, then opens its own
            // dialog.
            openSendGiftDialog(1)
        }
        // Tapping the content area closes the panels and the keyboard. Returning false leaves the
        // touch unconsumed, so other handlers still receive it.
        layout_child.setOnTouchListener { v, event ->
            layout_send_msg.visibility = View.GONE
            fu_view.visibility = View.GONE
            KeyboardUtils.hideSoftInput(this)
            false
        }
    }

    /**
     * Subclasses switch the camera here. It is called only after the panels are closed and the
     * keyboard is hidden.
     */
    abstract fun onCameraChangeRequested()

}
