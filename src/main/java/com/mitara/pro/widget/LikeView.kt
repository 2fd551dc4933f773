package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The touch layer over a playing video: a tap asks the listener to play or pause.
 */
class LikeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var onPlayPauseListener: OnPlayPauseListener? = null

    init {
        setOnClickListener { onPlayPauseListener?.onPlayOrPause() }
    }

    fun setOnPlayPauseListener(listener: OnPlayPauseListener) {
        onPlayPauseListener = listener
    }

    interface OnPlayPauseListener {
        fun onPlayOrPause()
    }
}
