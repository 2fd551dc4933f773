/*
 * Uses the same dialog_comm layout as the plain confirmation dialog, but the caller sets the
 * message and both button labels. Close only dismisses, while confirm calls the listener and then
 * dismisses.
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

class DialogComm2(context: Context, var tips: String?, var cancel: String?, var confirm: String?, var listener: View.OnClickListener) : BaseDialog(context, R.style.MyNewAlertDialog) {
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
        // Every text goes through toString(), so a null argument shows the word "null" instead of
        // the layout's default text.
        findViewById<TextView>(R.id.tv_tips).setText(tips.toString())
        findViewById<Button>(R.id.bt_close).setText(cancel.toString())
        findViewById<Button>(R.id.bt_confirm).setText(confirm.toString())

        findViewById<Button>(R.id.bt_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<Button>(R.id.bt_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap that FastClickUtil reports as fast is ignored, leaving the dialog open and
                // the listener uncalled.
                if (!FastClickUtil.isFastClick()) {
                    listener.onClick(v)
                    dismiss()
                }
            }
        })

        initWindowCenter()
    }

}
