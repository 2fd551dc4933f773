package com.mitara.pro.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object SysUtils {

    /**
     * True when some installed app handles alipays: links.
     */
    fun checkAliPayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        return intent.resolveActivity(context.packageManager) != null
    }
}
