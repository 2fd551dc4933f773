/*
 * Shows a centered edit dialog prefilled with an optional introduction, and hands the trimmed text
 * back through DialogEditSignCallBack when confirmed. The constructor stores info and callback
 * before calling initView, which inflates the layout, fills the field and wires both buttons; the
 * synthetic view references only resolve once setContentView has run.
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
import kotlinx.android.synthetic.main.dialog_edit_intro.*

class DialogEditIntro : BaseDialog {
    private var view: View? = null
    var info: String? = null
    lateinit var callback: DialogEditSignCallBack

    // Fields are assigned before initView because both the prefill and the confirm handler read
    // them.
    constructor(context: Context, info: String?, callback: DialogEditSignCallBack) : super(context, R.style.MyNewAlertDialog) {
        this.info = info
        this.callback = callback
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_intro, null)
        setContentView(view!!)


        if (!TextUtils.isEmpty(info)) {
            et_content.setText(info.toString())
            // Puts the cursor after the prefilled text; for info "hello" the selection is 5.
            et_content.setSelection(info?.length ?: 0)
        }

        // Closing dismisses without invoking the callback, so the caller receives no result.
        bt_close.setOnClickListener {
            dismiss()
        }
        bt_confirm.setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            val str = et_content.text.toString().trim()
            // Input that is empty after trimming and StringUtils.replaceAllStr shows a toast and
            // keeps the dialog open without calling back.
            if (TextUtils.isEmpty(StringUtils.replaceAllStr(str))) {
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_introduce_oneself))
                return@setOnClickListener
            }
            callback.onEditSignCallBack(str)
            dismiss()
        }

        initWindowCenter()
    }

    interface DialogEditSignCallBack {
        fun onEditSignCallBack(content: String?)
    }
}
