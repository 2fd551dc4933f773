package unnamed

import com.mitara.pro.uikit.SessionHelper

// file name: KickByOtherClientTasks.kt
object KickByOtherClientTasks {
    @JvmField
    val task = Runnable { SessionHelper.showKickByOtherClientToast() }
}
