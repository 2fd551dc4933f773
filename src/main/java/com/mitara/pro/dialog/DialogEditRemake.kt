/*
 * Shows a centered dialog for entering a remark, with hard-coded title, hint and empty-input toast
 * text, and passes the trimmed entry to DialogEditRemakeCallBack before dismissing.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R
import com.mitara.pro.utils.StringUtils
import kotlinx.android.synthetic.main.dialog_edit_remake.*

class DialogEditRemake : BaseDialog {
    private var view: View? = null
    lateinit var callback: DialogEditRemakeCallBack

    // The constructor takes no initial value, so nothing is prefilled into the field here.
    constructor(context: Context, callback: DialogEditRemakeCallBack) : super(context, R.style.MyNewAlertDialog) {
        this.callback = callback
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_remake, null)
        setContentView(view!!)

       tv_tips.text ="修改主播备注"

        et_content.setHint("请输入主播备注")

        // Close dismisses without calling back.
        bt_close.setOnClickListener {
            dismiss()
        }
        bt_confirm.setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            val str = et_content.text.toString().trim()
            // Empty input shows the same text used as the hint and leaves the dialog open.
            if (TextUtils.isEmpty(StringUtils.replaceAllStr(str))) {
                ToastUtils.showShort("请输入主播备注")
                return@setOnClickListener
            }
            callback.onEditRemakeCallBack(str)
            dismiss()
        }

        initWindowCenter()
    }

    interface DialogEditRemakeCallBack {
        fun onEditRemakeCallBack(remake: String?)
    }
}
