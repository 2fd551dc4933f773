/*
 * Hosts the two video surfaces of a call inside one inflated layout. The remote container gets a
 * renderer view bound to a user id through the RTC engine, and the local container gets a
 * SurfaceView that the caller creates first. initLocalVideoView must run before addLocalVideoView;
 * otherwise addLocalVideoView only empties the local container. The mask views sit beside the
 * containers, so adding or clearing video leaves them alone, except initRemoteVideo and
 * removeRemoteVideo, which also hide the remote mask.
 */
package com.mitara.pro.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mitara.pro.R
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

/**
 * The video of a call: the other side's video full size, this side's preview small in a corner,
 * each with a mask shown while that side's camera is off.
 */
class VideoChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Null until initLocalVideoView runs; only this class assigns it.
     */
    var localVideoView: SurfaceView? = null
        private set

    private val remoteContainer: FrameLayout
    private val localContainer: FrameLayout
    private val remoteMaskView: View
    private val localMaskView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_chat_view, this, true)
        remoteContainer = findViewById(R.id.remote_video_view_container)
        localContainer = findViewById(R.id.local_video_view_container)
        remoteMaskView = findViewById(R.id.remote_video_mask)
        localMaskView = findViewById(R.id.local_video_mask)
    }

    fun initLocalVideoView(activity: Activity) {
        val view = SurfaceView(activity)
        // Places this surface above other surfaces in the window, so the small preview is not
        // hidden behind the full-size remote surface.
        view.setZOrderMediaOverlay(true)
        localVideoView = view
    }

    fun addLocalVideoView() {
        // Emptied first, so repeated calls never stack a second preview in the corner.
        localContainer.removeAllViews()
        localVideoView?.let {
            localContainer.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun localMask(mask: Boolean) {
        localMaskView.visibility = if (mask) View.VISIBLE else View.GONE
    }

    fun remoteMask(mask: Boolean) {
        remoteMaskView.visibility = if (mask) View.VISIBLE else View.GONE
    }

    fun initRemoteVideo() {
        remoteContainer.removeAllViews()
        remoteMaskView.visibility = View.GONE
    }

    fun setupRemoteVideo(rtcEngine: RtcEngine, uid: Int) {
        val view = RtcEngine.CreateRendererView(context)
        // Any earlier renderer is dropped before the new one is attached, so switching uid leaves
        // a single remote surface.
        remoteContainer.removeAllViews()
        remoteContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // RENDER_MODE_HIDDEN scales the video to fill the container and crops what overflows, so
        // the remote picture has no borders.
        rtcEngine.setupRemoteVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    fun removeRemoteVideo() {
        remoteContainer.removeAllViews()
        remoteMaskView.visibility = View.GONE
    }
}
