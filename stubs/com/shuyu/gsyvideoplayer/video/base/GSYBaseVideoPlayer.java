// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu.gsyvideoplayer.video.base): a player view that
// keeps its source and play / pause state and registers with GSYVideoManager. A plain stand-in for a video
// renderer: it decodes and draws nothing, so it never reports onPrepared.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    protected String url;
    protected boolean cache;
    protected String title;
    protected GSYSampleCallBack videoAllCallBack;
    private int currentState = CURRENT_STATE_NORMAL;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // This only stores the source and always returns true. Nothing in this stub reads url,
        // cache or title again, whereas the library plays from them.
        this.url = url;
        this.cache = cacheWithPlay;
        this.title = title;
        return true;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        videoAllCallBack = callBack;
    }

    public void startPlayLogic() {
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) manager.listener().onCompletion();
        manager.setLastListener(manager.listener());
        manager.setListener(this);
        currentState = CURRENT_STATE_PLAYING;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public int getCurrentState() {
        return currentState;
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) currentState = CURRENT_STATE_PAUSE;
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) currentState = CURRENT_STATE_PLAYING;
    }

    @Override
    public void onCompletion() {
        currentState = CURRENT_STATE_NORMAL;
    }
}
