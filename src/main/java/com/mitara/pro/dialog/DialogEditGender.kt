/*
 * Lets the user pick a gender from two radio buttons in a centered dialog and reports the choice
 * through DialogEditGenderCallBack on confirm. The incoming value preselects a button, and confirm
 * maps the checked button back to a number: 1 for rb_boy and 2 for rb_girl.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R

class DialogEditGender(context: Context, var gender: Int?, var callback: DialogEditGenderCallBack) : BaseDialog(context, R.style.MyNewAlertDialog) {
    var view: View? = null

    init {
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_gender, null)
        setContentView(view!!)

        // Only 1 preselects rb_boy; null, 2 or any other value preselects rb_girl, so one button
        // is always checked.
        if (gender != 1) {
            findViewById<RadioGroup>(R.id.radioGroup).check(R.id.rb_girl)
        } else {
            findViewById<RadioGroup>(R.id.radioGroup).check(R.id.rb_boy)
        }

        findViewById<Button>(R.id.bt_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        findViewById<Button>(R.id.bt_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!FastClickUtil.isFastClick()) {
                    // Any checked id other than rb_boy yields 2. For example, passing 1 and
                    // confirming unchanged returns 1, while passing 0 and confirming returns 2.
                    val checked = if (findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == R.id.rb_boy) {
                        1
                    } else {
                        2
                    }
                    callback.onEditGenderCallBack(checked)
                    dismiss()
                }
            }
        })

        initWindowCenter()
    }

    /**
     * Receives the confirmed choice, which this dialog only ever passes as 1 or 2.
     */
    interface DialogEditGenderCallBack {
        fun onEditGenderCallBack(gender: Int?)
    }
}
