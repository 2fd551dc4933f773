package com.mitara.pro.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.http.BaseUrl

/**
 * Makes the user agreement link open BaseUrl.h5_yhxy in WebViewActivity with the title 用户协议. The
 * link is painted in the accent color, with the default link underline removed.
 */
class UserAgreementSpan : ClickableSpan() {
    override fun onClick(widget: View) {
        WebViewActivity.startActivity("用户协议", BaseUrl.h5_yhxy)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.setColor(ColorUtils.getColor(R.color.colorAccent))
        ds.isUnderlineText = false
    }
}
