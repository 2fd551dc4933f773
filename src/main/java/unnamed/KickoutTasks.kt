package unnamed

import com.mitara.pro.uikit.SessionHelper

// file name: KickoutTasks.kt
object KickoutTasks {
    @JvmField
    val task = Runnable { SessionHelper.showKickoutToast() }
}
