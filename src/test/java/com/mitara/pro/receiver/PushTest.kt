/*
 * Exercises the app's push receiver by broadcasting the push library's own intent actions with a
 * JSON extra whose a field names the message type, then checking notifications, stored preferences
 * and started activities. Received pushes of some types change local state (role, account state,
 * login), while opened pushes route to a screen chosen by type. The alias tests drive the real
 * login screen and the settings exit button, with answerNext setting the code returned to the next
 * alias request.
 */
package com.mitara.pro.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.mitara.pro.AppTest
import com.mitara.pro.R
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.mine.SettingActivity
import com.mitara.pro.activity.mine.anchor.AnchorVideoListActivity
import com.mitara.pro.activity.mine.wallet.BillListActivity
import com.mitara.pro.enums.UserMediaResourceEnum
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Push messages as the push service delivers them (MyReceiver), their notifications and the push alias. */
class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, re-evaluated on each access, so it always reads the current application's
     * NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun unbindAlias() {
        // Clears any alias a previous test bound; the idle lets the deletion's callback run before
        // the test body starts.
        JPushInterface.deleteAlias(app, 0)
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun anchorApprovalPushSwitchesRoleAndShowsNotification() {
        login("13900000003")
        // Type 6 switches the stored role to 2 and shows the push's own title and alert as the
        // notification under id 2.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 6)
        assertEquals(2, PreferenceHelper.user_type())
        val shown = notifications.getNotification(2)
        assertEquals("title6", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("alert6", shown.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun tapOnBillPushNotificationOpensBills() {
        login("13900000003")
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 12)
        // Sending the content intent and idling opens the bill list and leaves no notification
        // behind.
        notifications.getNotification(2).contentIntent.send()
        shadowOf(getMainLooper()).idle()
        assertEquals(BillListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(0, notifications.size())
    }

    @Test
    fun accountPushesFreezeUnfreezeAndForceOffline() {
        register("13715000001")
        // Type 15 moves the account state to 2 and type 16 back to 1; type 17 logs the user out,
        // which is awaited, and opens the login screen.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 15)
        assertEquals(2, PreferenceHelper.accountState())
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 16)
        assertEquals(1, PreferenceHelper.accountState())
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 17)
        waitFor { !PreferenceHelper.isLogin() }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun openedPushOpensTheScreenOfItsType() {
        register("13715000002")
        loginOnScreen("13715000002")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Clears what MainActivity started, so the checks below see only the screens the opened
        // pushes start.
        shadowOf(app).clearNextStartedActivities()
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 3)
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("sys002", chat.getStringExtra("account"))
        // Type 3 opened the sys002 chat; type 10 opens the anchor video list in the VIDEO_SHOW
        // mode, and type 13 the bill list.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 10)
        val media = shadowOf(app).nextStartedActivity
        assertEquals(AnchorVideoListActivity::class.java.name, media.component!!.className)
        assertEquals(UserMediaResourceEnum.VIDEO_SHOW.code, media.getIntExtra("modeType", 0))
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 13)
        assertEquals(BillListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // An opened push of type 2 starts no screen at all.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aliasIsBoundAfterLoginAndDroppedAtLogout() {
        val me = register("13715000003")
        loginOnScreen("13715000003")
        // Two seconds cover the alias request that follows the delayed IM login; the alias bound
        // is the user's yunxinId.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(me.yunxinId, JPushInterface.boundAlias())
        // Exiting from the settings screen must both end the login and delete the alias.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<View>(R.id.sb_exit).performClick()
        waitFor { !PreferenceHelper.isLogin() }
        assertNull(JPushInterface.boundAlias())
    }

    @Test
    fun aliasTimeoutIsRetriedOtherErrorsAreNot() {
        val me = register("13715000004")
        // With 6002 answered first, nothing is bound after 2 s, but a retry binds the alias within
        // the next 5 s.
        JPushInterface.answerNext(6002)
        loginOnScreen("13715000004")
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(JPushInterface.boundAlias())
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(me.yunxinId, JPushInterface.boundAlias())

        // The alias is deleted before the second login, so a null at the end can only come from
        // the 6011 answer not being retried.
        JPushInterface.deleteAlias(app, 0)
        JPushInterface.answerNext(6011)
        loginOnScreen("13715000004")
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertNull(JPushInterface.boundAlias())
    }

    /** Sends a push notification as the push service does: the type in the extra JSON's "a". */
    private fun push(action: String, type: Int) {
        // Title and alert are built from the type, so type 6 gives title6 and alert6, which the
        // approval test reads back.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, JSONObject().put("a", type.toString()).toString())
            .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "title$type")
            .putExtra(JPushInterface.EXTRA_ALERT, "alert$type"))
        shadowOf(getMainLooper()).idle()
    }

    /** Logs in on the login screen; the IM login that follows starts 3 s later. */
    private fun loginOnScreen(phone: String) {
        // Goes through the real login screen with a fixed password, so the app's own post-login
        // steps run, including the alias binding.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_phone_number).setText(phone)
        screen.findViewById<EditText>(R.id.et_pwd).setText("abc12345")
        screen.findViewById<View>(R.id.sb_login).performClick()
        waitFor { screen.isFinishing }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The stored IM account matching the user id shows that the delayed IM login has
        // completed.
        waitFor { PreferenceHelper.imAccount() == PreferenceHelper.userIdStr() }
    }
}
