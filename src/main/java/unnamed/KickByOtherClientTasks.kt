/*
 * A shared Runnable, exposed to Java as a plain static field, that shows SessionHelper's
 * kick-by-other-client toast.
 */
package unnamed

import com.mitara.pro.uikit.SessionHelper

object KickByOtherClientTasks {
    @JvmField
    val task = Runnable { SessionHelper.showKickByOtherClientToast() }
}
