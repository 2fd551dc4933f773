/*
 * Keeps the log lines in a list shared with an inner adapter that shows each one as a white,
 * shadowed text line. logI formats a message into a line, appends it and scrolls to it.
 */
package com.mitara.pro.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitara.pro.model.CallMsgModel

/**
 * The in-call message log: each text (a = 0) or gift (a = 1) message as one line, newest at the
 * bottom.
 */
class LoggerRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val lines = ArrayList<String>()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = LogAdapter()
    }

    fun logI(model: CallMsgModel) {
        val name = model.b?.nickname ?: ""
        // Any a other than 1 is formatted as text. Missing parts become empty, so a text with no
        // sender reads ": hi".
        val line = if (model.a == 1) "$name 送出 ${model.c?.giftName ?: ""}" else "$name: ${model.d ?: ""}"
        lines.add(line)
        // Only the new row is announced, then the list scrolls to it so the latest line stays in
        // view.
        adapter?.notifyItemInserted(lines.size - 1)
        scrollToPosition(lines.size - 1)
    }

    private class LineHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private inner class LogAdapter : RecyclerView.Adapter<LineHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder {
            val textView = TextView(parent.context)
            textView.setTextColor(0xFFFFFFFF.toInt())
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setShadowLayer(2f, 1f, 1f, 0xFF000000.toInt())
            // Padding is in pixels: 4 above and below each line.
            textView.setPadding(0, 4, 0, 4)
            return LineHolder(textView)
        }

        override fun onBindViewHolder(holder: LineHolder, position: Int) {
            holder.textView.text = lines[position]
        }

        override fun getItemCount(): Int = lines.size
    }
}
