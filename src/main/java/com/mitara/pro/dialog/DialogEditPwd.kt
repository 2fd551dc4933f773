/*
 * Shows a centered password entry dialog and reports the outcome through DialogEditPwdCallBack: a
 * trimmed password of 8 to 16 characters on confirm, or null on close. Unlike the other edit
 * dialogs, confirm does not dismiss, while close also writes a stored preference flag before
 * dismissing.
 */
package com.mitara.pro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.utils.FastClickUtil
import com.mitara.pro.R
import com.mitara.pro.utils.StringUtils
import kotlinx.android.synthetic.main.dialog_edit_pwd.*

class DialogEditPwd : BaseDialog {
    private var view: View? = null
    var tips: String? = null
    lateinit var callback: DialogEditPwdCallBack

    constructor(context: Context, tips: String?, callback: DialogEditPwdCallBack) : super(context, R.style.MyNewAlertDialog) {
        this.tips = tips
        this.callback = callback
        initView(context)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_pwd, null)
        setContentView(view!!)

        tv_tips.text = tips.toString()

        bt_close.setOnClickListener {
            // Null tells the caller the dialog was cancelled; the flag sp_login_uppwd in the
            // SPUtils file of the same name is then set to false.
            callback.onEditPwdCallBack(null)
            SPUtils.getInstance("sp_login_uppwd").put("sp_login_uppwd",false)
            dismiss()
        }
        bt_confirm.setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            // Because of trimming, leading or trailing spaces never count toward the length or
            // reach the callback.
            val str = et_pwd.text.toString().trim()
            if (TextUtils.isEmpty(StringUtils.replaceAllStr(str))) {
                ToastUtils.showShort(tips.toString())
                return@setOnClickListener
            }
            // Bounds are inclusive on the trimmed text: 7 characters fail, 8 and 16 pass, and 17
            // fail.
            if (str.length<8 || str.length>16){
                ToastUtils.showShort(com.blankj.utilcode.util.StringUtils.getString(R.string.input_pwd_filter))
                return@setOnClickListener
            }
            // The dialog stays open; the caller decides when to close it
            callback.onEditPwdCallBack(str)
        }

        initWindowCenter()
    }

    interface DialogEditPwdCallBack {
        fun onEditPwdCallBack(pwd: String?)
    }
}
