/*
 * Base class for the app's dialogs, with four ways to place the window: centred at content width
 * or at the bottom at full width, each with or without a transparent window background. All four
 * go through initWindow, which also calls show, so callers need no separate show.
 */
package com.mitara.pro.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager

/**
 * The app's dialogs: each initWindow* places the window and shows the dialog.
 */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    fun initWindowCenter() {
        initWindow(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, false)
    }

    fun initWindowCenterTransparent() {
        initWindow(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, true)
    }

    fun initWindowBottom() {
        initWindow(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, false)
    }

    fun initWindowBottomTransparent() {
        initWindow(Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, true)
    }

    private fun initWindow(gravity: Int, width: Int, transparent: Boolean) {
        // When the dialog has no window, placement is skipped but the dialog is still shown.
        window?.let {
            it.setGravity(gravity)
            // Height is always content-sized; only the width differs between centre and bottom.
            it.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            if (transparent) {
                // Without this, the theme's window background stays.
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        show()
    }
}
