package com.mitara.pro.dialog

import android.content.DialogInterface
import android.view.KeyEvent

// Consumes the back key so the dialog cannot be dismissed with it
object DialogAggrementKeyListener : DialogInterface.OnKeyListener {
    /**
     * Other keys return false, so the dialog still handles them normally.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
