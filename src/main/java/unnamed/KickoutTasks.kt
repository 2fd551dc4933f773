/*
 * A single Runnable, exposed to Java as a static field, that shows SessionHelper's kick-out toast.
 */
package unnamed

import com.mitara.pro.uikit.SessionHelper

object KickoutTasks {
    @JvmField
    val task = Runnable { SessionHelper.showKickoutToast() }
}
