/*
 * Shows a centered dialog with a message. The close button only dismisses it. The confirm button
 * forwards the click to the caller's listener and then dismisses.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R

class DialogComm(context: Context, var tips: String?, var listener: View.OnClickListener) : BaseDialog(context, R.style.MyNewAlertDialog) {
    var view: View? = null

    init {
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(
            R.layout.dialog_comm, null
        )
        setContentView(view!!)
        // A null tips value goes through toString() and is shown as the text "null".
        findViewById<TextView>(R.id.tv_tips).setText(tips.toString())

        findViewById<Button>(R.id.bt_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<Button>(R.id.bt_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When FastClickUtil reports a fast click, the tap does nothing: the listener is
                // not called and the dialog stays open.
                if (!FastClickUtil.isFastClick()) {
                    listener.onClick(v)
                    dismiss()
                }
            }
        })

        initWindowCenter()
    }

}
