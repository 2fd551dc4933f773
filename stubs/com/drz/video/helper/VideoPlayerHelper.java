// Stand-in for the video module's VideoPlayerHelper (com.drz.video.helper): sets a player up for a source.
package com.drz.video.helper;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class VideoPlayerHelper {
    public static void optionPlayer(GSYBaseVideoPlayer player, String url, boolean cache, String title) {
        if (player != null) player.setUp(url, cache, title);
    }
}
