/*
 * Plays the bundled asset phobos.mp3 on a loop through one shared MediaPlayer held by the
 * singleton. playerVoice builds the player on first use and restarts it afterwards. releaseVoice
 * frees it and nulls the field, so the next play builds a new one.
 */
package com.mitara.pro.utils

import android.media.MediaPlayer
import com.mitara.pro.base.BaseApplication

class MediaPlayerUtils {

    companion object {
        @JvmField val instance: MediaPlayerUtils = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    object Holder {
        val INSTANCE = MediaPlayerUtils()
    }

    private var mediaPlayer: MediaPlayer? = null

    fun playerVoice() {
        if (mediaPlayer != null){
            mediaPlayer?.stop()
            // A stopped MediaPlayer must be prepared again before start, so a repeat call replays
            // the sound from the beginning.
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        }else {
            val fd = BaseApplication.instance.assets.openFd("phobos.mp3") // 这里是放在assets目录下

            mediaPlayer = MediaPlayer()
            fd.use { mediaPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            mediaPlayer?.isLooping = true // 设置循环
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        }
    }

    fun releaseVoice() {
        try {
            if (mediaPlayer != null){
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
        }
    }
}
