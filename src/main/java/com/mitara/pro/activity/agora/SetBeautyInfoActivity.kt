/*
 * Runs a full-screen camera preview in which the user adjusts face-beauty effects from a control
 * panel. Once the camera, storage and audio permissions are all granted, it builds a SurfaceView,
 * an NV21 byte-array capture config, an effect handler and an Agora video source. It hands these
 * to the video manager and the worker, then starts capture. The FU renderer is set up on the
 * render thread when the view first attaches and torn down there in onDestroy.
 */
package com.mitara.pro.activity.agora

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ScreenUtils
import com.faceunity.nama.ui.BeautyControlView
import com.mitara.pro.R
import com.mitara.pro.activity.agora.processor.media.data.VideoCaptureConfigInfo
import com.mitara.pro.activity.agora.sources.AgoraVideoSource
import com.mitara.pro.activity.agora.sources.EffectHandler
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 设置美颜界面
 */
class SetBeautyInfoActivity : RTCBaseActivity() {
    private var mVideoCaptureConfigInfo: VideoCaptureConfigInfo? = null

    private var mEffectHandler: EffectHandler? = null

    private var mLocalView: SurfaceView? = null

    /**
     * Written on the main thread by the attach listener and reset inside a render-thread task in
     * onDestroy, so volatile keeps both threads seeing the latest value.
     */
    @Volatile
    private var mFUInit = false

    private var mVideoSource: AgoraVideoSource? = null

    private fun bindSurfaceViewEvent() {
        this.mLocalView?.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // FU 渲染环境只初始化一次
                if (!mFUInit) {
                    getVideoManager().runInRenderThread { getFURenderer().onSurfaceCreated() }
                    // Set right after queuing rather than inside the task, so a re-attach before
                    // the render thread runs does not queue a second onSurfaceCreated.
                    mFUInit = true
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_fu_base

    override fun onRetryBtnClick() {
    }

    override fun createPresenter(): Nothing? = null

    override fun initData() {
    }

    override fun initView() {
        // RxPermissions emits true only when all three permissions are granted; on any denial
        // nothing else runs and no preview is set up.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe { granted: Boolean -> if (granted) initUIAndEvent() }
    }

    override fun setTitle() {
        // The title hook only sets window flags here: the screen goes full-screen and stays on
        // while previewing.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initUIAndEvent() {
        findViewById<BeautyControlView>(R.id.fu_beauty_control).setFaceBeautyManager(getFURenderer().getFaceBeautyModule())
        mLocalView = SurfaceView(this)

        // Clearing the container keeps a repeated call from stacking a second surface over the old
        // one.
        if (findViewById<FrameLayout>(R.id.local_video_view_container).childCount > 0) {
            findViewById<FrameLayout>(R.id.local_video_view_container).removeAllViews()
        }

        // The listener must be bound before addView so the first attach triggers FU setup.
        bindSurfaceViewEvent()

        findViewById<FrameLayout>(R.id.local_video_view_container).addView(mLocalView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)


        if (mVideoCaptureConfigInfo == null) {
            mVideoCaptureConfigInfo = VideoCaptureConfigInfo()
        }

        if (mEffectHandler == null) {
            mEffectHandler = EffectHandler(getFURenderer())
        }

        // Capture size follows the screen, so a 1080x2340 screen requests 1080x2340 frames, at 30
        // fps from the front camera.
        mVideoCaptureConfigInfo?.setVideoCaptureWidth(ScreenUtils.getScreenWidth())
        mVideoCaptureConfigInfo?.setVideoCaptureHeight(ScreenUtils.getScreenHeight())
        mVideoCaptureConfigInfo?.setVideoCaptureFps(30)
        mVideoCaptureConfigInfo?.setCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT)

        mVideoCaptureConfigInfo?.setVideoCaptureFormat(VideoCaptureConfigInfo.CaptureFormat.NV21)
        mVideoCaptureConfigInfo?.setVideoCaptureType(VideoCaptureConfigInfo.CaptureType.BYTE_ARRAY)

        // The manager receives the config before the render view, effect handler and source are
        // wired; capture starts only after all are attached.
        getVideoManager().allocate(mVideoCaptureConfigInfo!!)
        getVideoManager().setRenderView(mLocalView!!)

        if (mEffectHandler != null) {
            getVideoManager().connectEffectHandler(mEffectHandler!!)
        }

        if (mVideoSource == null) {
            mVideoSource = AgoraVideoSource(mVideoCaptureConfigInfo, null)
        }
        // Pushing frames to Agora is switched on here and off again in deInitUIAndEvent.
        mVideoSource?.enablePushDataForAgora(true)
        mVideoSource?.let { getWorker().setVideoSource(it) }
        getVideoManager().attachConnectorToRender(mVideoSource)
        getVideoManager().startCapture()
    }

    override fun useLoadSir(): Boolean {
        return false
    }

    override fun deInitUIAndEvent() {
        mVideoSource?.enablePushDataForAgora(false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Teardown clears the callback and stops capture first, then queues FU cleanup on the
        // render thread and deallocates. Resetting the flag lets a new surface initialize FU
        // again.
        mVideoSource?.setOnCaptureCallback(null)
        getVideoManager().stopCapture()
        getVideoManager().runInRenderThread {
            getFURenderer().onSurfaceDestroyed()
            mFUInit = false
            mEffectHandler?.deleteFBO()
        }
        getVideoManager().deallocate()
    }


    override fun onResume() {
        super.onResume()
        getVideoManager().onResume()
    }

    override fun onPause() {
        super.onPause()
        getVideoManager().onPause()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_left_view).setOnClickListener { finish() }
    }
}
