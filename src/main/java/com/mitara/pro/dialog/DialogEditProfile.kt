/*
 * Shows a centered nickname editor whose title text, tips, also serves as the empty-input message,
 * and returns the trimmed nickname through DialogEditProfileCallBack. Input passes two checks in
 * order, emptiness and then length, before the callback fires and the dialog closes. The close
 * button dismisses with no callback.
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
import kotlinx.android.synthetic.main.dialog_edit_profile.*

class DialogEditProfile : BaseDialog {
    private var view: View? = null
    var nickname: String? = null
    var tips: String? = null
    lateinit var callback: DialogEditProfileCallBack

    constructor(context: Context, nickname: String?, tips: String?, callback: DialogEditProfileCallBack) : super(context, R.style.MyNewAlertDialog) {
        this.nickname = nickname
        this.tips = tips
        this.callback = callback
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_profile, null)
        setContentView(view!!)

        // The same tips string is reused as the toast when confirm finds no usable input.
        tv_tips.text = tips.toString()
        if (!TextUtils.isEmpty(nickname)) {
            et_content.setText(nickname.toString())
            et_content.setSelection(nickname?.length ?: 0)
        }

        bt_close.setOnClickListener {
            dismiss()
        }
        bt_confirm.setOnClickListener {
            // A tap that FastClickUtil.isFastClick reports as too quick is dropped before any
            // validation runs.
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            val str = et_content.text.toString().trim()
            if (TextUtils.isEmpty(StringUtils.replaceAllStr(str))) {
                ToastUtils.showShort(tips.toString())
                return@setOnClickListener
            }
            // Length bounds are inclusive and counted on the trimmed text: "  ab " becomes "ab"
            // (2) and passes, while a 13-character name shows the filter toast.
            if (str.length<2 || str.length>12){
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_nickname_filter))
                return@setOnClickListener
            }
            callback.onProfileCallBack(str)
            dismiss()
        }

        initWindowCenter()
    }

    interface DialogEditProfileCallBack {
        fun onProfileCallBack(content: String?)
    }
}
