/*
 * Shows the user and privacy agreement notice as a centered dialog that the back key cannot close.
 * Both the refuse and accept clicks go to one listener supplied by the caller, which gets the
 * clicked button as its view argument.
 */
package com.mitara.pro.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.mitara.pro.R

class DialogAggrement(context: Context, var onClickListener: View.OnClickListener) : BaseDialog(context, R.style.MyNewAlertDialog) {
    var view: View? = null

    init {
        initView(context)
    }

    fun initView(context: Context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.dialog_aggrement, null
        )
        setContentView(view!!)

        // Builds the notice text on textView2 with two accent-colored clickable spans; each span
        // opens its agreement page.
        SpanUtils.with(findViewById<TextView>(R.id.textView2))
                .append("请你务必审慎阅读。充分理解”用户协议”和”隐私协议”各条款。包括但不限于:为了向你提供即时通讯。内容分享等服务我们需要收集你的设备信息，操作日志等个人信息。你可以在”设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
                .append("《用户协议》").setForegroundColor(ColorUtils.getColor(R.color.colorAccent)).setClickSpan(UserAgreementSpan())
                .append("和")
                .append("《隐私协议》").setForegroundColor(ColorUtils.getColor(R.color.colorAccent)).setClickSpan(PrivacyAgreementSpan())
                .append("了解详细信息。如你同意，请点击”同意开始接受我们的服务。")
                .create()


        // A transparent highlight stops the tapped span from showing a colored background.
        findViewById<TextView>(R.id.textView2).highlightColor = ColorUtils.getColor(android.R.color.transparent)

        // Refusing calls the listener before dismissing, while accepting dismisses first and then
        // calls it.
        findViewById<Button>(R.id.no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickListener.onClick(v)
                dismiss()
            }
        })

        findViewById<Button>(R.id.yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                onClickListener.onClick(v)
            }
        })

        initWindowCenterTransparent()

        // Consumes back presses, so the dialog can only be closed through one of the two buttons.
        setOnKeyListener(DialogAggrementKeyListener)
    }

}
