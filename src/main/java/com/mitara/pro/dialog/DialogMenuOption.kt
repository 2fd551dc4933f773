/*
 * Shows a bottom-anchored menu that binds up to four rows from a string array to one shared click
 * listener, dismissing after any choice. initView walks the array with a running index, fills the
 * matching row, reveals the divider and row for the second to fourth entries, and ignores any
 * entries past the fourth. Tapping the backdrop or cancel only dismisses.
 */
package com.mitara.pro.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.mitara.pro.R
import kotlinx.android.synthetic.main.dialog_menu.*

class DialogMenuOption : BaseDialog {
    var list: Array<String>? = null
    // The listener receives the tapped row view, not the string or index, so callers must tell
    // rows apart by the view.
    var listener: View.OnClickListener? = null

    constructor(context: Context, list: Array<String>?, listener: View.OnClickListener?) : super(context, R.style.MyNewAlertDialog) {
        this.list = list
        this.listener = listener
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)
        setContentView(view)

        // index rises once per entry, so a three-entry array binds rows one to three, and a null
        // or empty array binds none.
        var index = 0
        list?.forEach {
            val i = index++
            when (i) {
                0->{
                    tv_menu1.text = it
                    this.tv_menu1.setOnClickListener {
                        // Here it is the clicked view, shadowing the menu string from the outer
                        // loop.
                        listener?.onClick(it)
                        dismiss()
                    }
                }
                1->{
                    line2.visibility = View.VISIBLE
                    tv_menu2.visibility = View.VISIBLE
                    tv_menu2.text = it
                    this.tv_menu2.setOnClickListener {
                        listener?.onClick(it)
                        dismiss()
                    }
                }
                2->{
                    line3.visibility = View.VISIBLE
                    tv_menu3.visibility = View.VISIBLE
                    tv_menu3.text = it
                    this.tv_menu3.setOnClickListener {
                        listener?.onClick(it)
                        dismiss()
                    }
                }
                3->{
                    line4.visibility = View.VISIBLE
                    tv_menu4.visibility = View.VISIBLE
                    tv_menu4.text = it
                    this.tv_menu4.setOnClickListener {
                        listener?.onClick(it)
                        dismiss()
                    }
                }
            }

        }

        layout_view.setOnClickListener {
            dismiss()
        }

        tv_cancel.setOnClickListener {
            dismiss()
        }

        initWindowBottom()
    }
}
