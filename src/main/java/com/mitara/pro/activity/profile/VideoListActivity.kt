/*
 * Plays a vertically paged list of videos passed in the intent, starting at a given index. One
 * CoverVideoPlayerView is created in initView, and each time ViewPagerLayoutManager reports a new
 * page, playCurVideo moves it into that page's container and starts it; curPlayPos stops the same
 * page being started twice. The current page's cover and progress views are hidden once playback
 * is prepared and shown again when a page is released. Activity pause, resume and destroy are
 * forwarded to the player.
 */
package com.mitara.pro.activity.profile

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.drz.video.helper.VideoPlayerHelper
import com.drz.video.views.CoverVideoPlayerView
import com.mivalio.progect.base.BaseActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.mitara.pro.R
import com.mitara.pro.adapter.VideoAdapter
import com.mitara.pro.base.BasePresenter
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.widget.LikeView
import com.mitara.pro.widget.viewpagerlayoutmanager.OnViewPagerListener
import com.mitara.pro.widget.viewpagerlayoutmanager.ViewPagerLayoutManager
import kotlinx.android.synthetic.main.activity_video.*

class VideoListActivity : BaseActivity<BasePresenter>() {

	// -1 means nothing has played yet, so the first page is never skipped as already current.
	private var curPlayPos = -1
	private var videoCover: ImageView? = null
	private var videoProgress: ProgressBar? = null
	val mList = mutableListOf<ResourcesBean>()

	override fun initData() {
		intent.extras?.also { bundle ->
			val resources =
				bundle.getParcelableArrayList<ResourcesBean>("list")
			// Stored in the field declared below, which setViewPagerLayoutManager scrolls to and
			// plays first.
			position = bundle.getInt(
				"position",
				0
			)
			if (resources == null || resources.isNullOrEmpty())
				finish()
			resources?.also { mList.addAll(it) }
			recyclerview.adapter = VideoAdapter(this@VideoListActivity, mList)
			setViewPagerLayoutManager()
		} ?: finish()
	}

	private var position = 0

	override fun initListener() {
		title_left_view.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				finish()
			}
		})
	}

	override fun initView() {
		coverVideoPlayerView = CoverVideoPlayerView(this)
	}

	private var coverVideoPlayerView: CoverVideoPlayerView? = null

	private fun detachParentView(rootView: ViewGroup) {
		// A View may have only one parent, so the shared player must leave the previous page
		// before addView.
		val parent: ViewGroup? = coverVideoPlayerView?.getParent() as ViewGroup?
		if (parent != null) {
			parent.removeView(coverVideoPlayerView)
		}
		val params = RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)
		params.addRule(RelativeLayout.CENTER_IN_PARENT)
		// Index 0 puts the player beneath the container's other children, so the cover, progress
		// bar and like view stay on top.
		rootView.addView(coverVideoPlayerView, 0, params)
	}

	//播放当前视频
	private fun playCurVideo(viewPagerLayoutManager: ViewPagerLayoutManager, position: Int) {
		curPlayPos = position
		val itemView = viewPagerLayoutManager.findViewByPosition(position) ?: return
		val rl_container = itemView.findViewById<ViewGroup>(R.id.rl_container)
		val likeView = rl_container.findViewById<LikeView>(R.id.likeview)
		videoCover = rl_container.findViewById(R.id.iv_cover)
		videoProgress = rl_container.findViewById(R.id.progress)
		likeView.setOnPlayPauseListener(object : LikeView.OnPlayPauseListener {
			override fun onPlayOrPause() {
				//播放中则暂停，否则继续播放
				if (coverVideoPlayerView != null) {
					if (coverVideoPlayerView!!.currentPlayer.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING) {
						coverVideoPlayerView?.currentPlayer?.onVideoPause()
					} else {
						coverVideoPlayerView?.currentPlayer?.onVideoResume()
					}
				}
			}
		})
		detachParentView(rl_container)
		// The bean's imageUrl is passed as the video source.
		val url: String? = mList[position].imageUrl
		coverVideoPlayerView?.setVideoAllCallBack(object : GSYSampleCallBack() {
			override fun onPrepared(url: String?, vararg objects: Any) {
				videoCover?.visibility = View.GONE
				videoProgress?.visibility = View.GONE
			}
		})
		VideoPlayerHelper.optionPlayer(coverVideoPlayerView, url, true, "title")
		coverVideoPlayerView?.startPlayLogic()
	}

	private fun setViewPagerLayoutManager() {
		val viewPagerLayoutManager = ViewPagerLayoutManager(this)
		recyclerview.layoutManager = viewPagerLayoutManager
		recyclerview.scrollToPosition(position)
		viewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
			override fun onInitComplete() {
				// Plays the starting item taken from the intent; onPageSelected handles later
				// pages with its own position.
				if (position == curPlayPos) return
				playCurVideo(viewPagerLayoutManager, position)
			}

			override fun onPageRelease(isNext: Boolean, position: Int) {
				// Shows again the cover and progress views of the page last passed to
				// playCurVideo.
				videoCover?.visibility = View.VISIBLE
				videoProgress?.visibility = View.VISIBLE
			}

			override fun onPageSelected(position: Int, isBottom: Boolean) {
				if (position == curPlayPos) return
				playCurVideo(viewPagerLayoutManager, position)
			}

		})
	}

	override fun onDestroy() {
		super.onDestroy()
		// Hands the manager back to the listener it saved as last and clears that slot before
		// cancelling and releasing all players.
		coverVideoPlayerView?.gsyVideoManager?.setListener(coverVideoPlayerView?.gsyVideoManager?.lastListener())
		coverVideoPlayerView?.gsyVideoManager?.setLastListener(null)
		coverVideoPlayerView?.cancel()
		GSYVideoManager.releaseAllVideos()
	}

	override fun onPause() {
		// Pauses before super so playback stops as the activity leaves the foreground.
		coverVideoPlayerView?.currentPlayer?.onVideoPause()
		super.onPause()
	}

	override fun onResume() {
		coverVideoPlayerView?.currentPlayer?.onVideoResume()
		super.onResume()
	}

	override fun setTitle() {
		title_layouts.setBackgroundColor(Color.parseColor("#10000000"))
		title_left_view.setImageResource(R.mipmap.icon_return_white)
	}

	override fun onRetryBtnClick() {
	}

	override fun createPresenter(): BasePresenter? {
		// No presenter; this screen makes no presenter calls.
		return null
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_video
	}

	override fun useLoadSir(): Boolean {
		return false
	}

}
