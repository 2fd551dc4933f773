// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): the single media manager that
// knows the current and previous player. A plain stand-in for a video renderer: it decodes nothing.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Stops whichever player is current. */
    public static void releaseAllVideos() {
        GSYMediaPlayerListener current = INSTANCE.listener;
        INSTANCE.listener = null;
        if (current != null) current.onCompletion();
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }
}
