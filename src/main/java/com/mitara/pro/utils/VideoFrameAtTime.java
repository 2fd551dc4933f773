/*
 * Gets one frame near the start of a video at a URL. It returns null when MediaMetadataRetriever
 * rejects the source, and releases the retriever in every case.
 */
package com.mitara.pro.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import lombok.SneakyThrows;

public class VideoFrameAtTime {

    /**
     * @param netUrl 视频网络地址
     * @return 视频开头附近的一帧，失败时为null
     * @desc 获得网络视频开头处的帧
     */
    @SneakyThrows
    public static Bitmap getNetVideoBitmap(String netUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The frame requested below is at 1000 µs (1 ms). OPTION_CLOSEST_SYNC snaps that time
            // to the nearest sync frame, so the frame returned may come from a different time.
            retriever.setDataSource(netUrl);
            //getFrameAtTime()的时间单位是微秒
            bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }
        return bitmap;

    }

}
