// Stand-in for the video module's CoverVideoPlayerView (com.drz.video.views): the app's full-screen video
// player view. A plain stand-in for a video renderer (see GSYBaseVideoPlayer).
package com.drz.video.views;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class CoverVideoPlayerView extends GSYBaseVideoPlayer {
    public CoverVideoPlayerView(Context context) {
        super(context);
    }

    public CoverVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the player's callback and stops it. */
    public void cancel() {
        setVideoAllCallBack(null);
        onCompletion();
    }
}
