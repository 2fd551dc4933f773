/*
 * Draws a centred circle that fills the smaller side of the view, in a colour picked from the
 * status passed to setColor.
 */
package com.mitara.pro.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.mitara.pro.R

/**
 * A filled dot in the colour of an online status: 1 free, 2 busy, 3 do-not-disturb, anything
 * else offline (the same colours as ProfileUtils.setOnline).
 */
class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Starts in the offline colour, the same one setColor picks for null or an unknown status.
        color = ContextCompat.getColor(context, R.color.online_4)
    }

    fun setColor(status: Int?) {
        paint.color = ContextCompat.getColor(
            context, when (status) {
                1 -> R.color.online_1
                2 -> R.color.online_2
                3 -> R.color.online_3
                else -> R.color.online_4
            }
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the shorter side: a 20 by 30 view gets a radius of 10, centred at
        // (10, 15).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint)
    }
}
