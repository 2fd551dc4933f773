// Stand-in for GSYVideoPlayer's GSYMediaPlayerListener (com.shuyu.gsyvideoplayer.listener): the player that
// the video manager reports to.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onCompletion();
}
