/*
 * Drives the app's launch path under Robolectric: the launcher intent opens SplashActivity, the
 * first-start agreement dialog decides whether MainActivity follows, and the last two tests check
 * how a tap on an IM notification reaches the chat screen. The top-level helpers build an activity
 * from an intent and follow a queued start request, so each step builds the intent the previous
 * screen asked for, much as the system would. The "isFirst" preference is set before a launch
 * because it picks between showing the agreement and going on after the splash timer. Screenshots
 * go to target/ as PNGs, drawn with native graphics.
 */
package com.mitara.pro

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.mitara.pro.activity.SplashActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity
import com.mivalio.common.constants.SpConfig
import com.netease.nimlib.NimStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Builds and starts an activity, as Android would (AppTest ends it after the test). */
internal fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(type, intent).setup().get()

/** Starts the activity that the app last asked for (null if none). */
internal fun startNext(): Activity? {
    // Takes one queued start request off the shadow application; the class name in its component
    // picks which activity to build, so an intent with no explicit component fails on the !!.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    @Suppress("UNCHECKED_CAST")
    return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

/**
 * Taps a view after the app's click guards have passed: RxView's throttleFirst (a second of real time) and
 * FastClickUtil (500 ms of the looper's clock).
 */
internal fun tapAgain(view: View) {
    // The two guards read different clocks, so both are needed: sleeping 1100 ms clears the
    // one-second real-time window by 100 ms, and idling 600 ms moves the looper's clock past the
    // 500 ms window.
    Thread.sleep(1100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    view.performClick()
}

/**
 * The app's start (A1, A2), and the README's start command: run alone with
 * `mvn -B test -Dtest=StartTest#startsLikeAndroid` it leaves the screens it reaches in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    /**
     * Uses the intent a launcher would send for this package, so the splash sees the same action
     * and category as a real start; the !! fails the test if no launcher activity is declared.
     */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(SplashActivity::class.java, intent)
    }

    /**
     * A dialog has its own window, so it is drawn separately on top of the screen: a black wash at
     * alpha 96 dims the screen, then the canvas moves so the dialog is centred. For example, a
     * 1080×1920 screen and a 900×600 dialog give a shift of (90, 660).
     */
    private fun screenshot(activity: Activity, name: String, dialog: View? = null) {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialog != null) {
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // The directory is made first so that opening the output stream does not fail when target/
        // is missing.
        File("target").mkdirs()
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startsLikeAndroid() {
        // Marks this as a first start, so the splash shows the agreement dialog instead of going
        // on by its timer.
        SPUtils.getInstance("isFirst").put("isFirst", true)
        val splash = launch()
        assertTrue(RuntimeEnvironment.getApplication() is com.mitara.pro.base.BaseApplication)
        assertEquals("Mitara", splash.findViewById<TextView>(R.id.tv_app_name).text.toString())
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        screenshot(splash, "start-1-splash")
        screenshot(splash, "start-2-agreement", agreement.window!!.decorView)

        // Accepting must finish the splash, clear the first-start flag and queue MainActivity,
        // which startNext then builds from that intent.
        agreement.findViewById<View>(R.id.yes).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(false, SPUtils.getInstance("isFirst").getBoolean("isFirst", true))
        val main = startNext() as MainActivity
        val home = main.findViewById<ViewPager>(R.id.mViewPager)
        // the home tab's lists and banner come from the stub server
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        screenshot(main, "start-3-main")
        // Item 0 of the pager is the home tab; a click on the rank tab must move the pager to item
        // 1 and mark that tab selected.
        assertEquals(0, home.currentItem)
        main.findViewById<View>(R.id.tv_tab_rank).performClick()
        assertEquals(1, home.currentItem)
        assertTrue(main.findViewById<View>(R.id.tv_tab_rank).isSelected)
    }

    @Test
    fun exitClosesAndLaterStartsGoOnAfterTheTimer() {
        SPUtils.getInstance("isFirst").put("isFirst", true)
        val first = launch()
        // Declining finishes the splash without queueing any screen, and the flag stays true, so
        // the next start asks again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.no).performClick()
        assertTrue(first.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(true, SPUtils.getInstance("isFirst").getBoolean("isFirst", false))

        // With the flag false no agreement is shown. Nothing is started after 1500 ms of looper
        // time, but after 2100 ms the splash has finished and queued MainActivity, so the timer
        // fires between 1.5 s and 2.1 s.
        SPUtils.getInstance("isFirst").put("isFirst", false)
        val later = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(later.isFinishing)
        assertTrue(startNext() is MainActivity)
    }

    /** What a tap on the IM notification of a message from user 10001 sends to the app. */
    private fun notificationTap(): Intent {
        // The notification appears later, so waitFor polls the active notifications. It reads the
        // intent saved in each content PendingIntent and keeps the first one carrying the
        // notify-content extra. The lateinit is assigned inside the predicate before it returns
        // true.
        NimStandIn.receiveText("10001", "你好")
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        lateinit var tap: Intent
        waitFor {
            manager.activeNotifications.map { shadowOf(it.notification.contentIntent).savedIntent }
                .firstOrNull { it.hasExtra(NimStandIn.EXTRA_NOTIFY_CONTENT) }?.also { tap = it } != null
        }
        return tap
    }

    @Test
    fun notificationTapOpensTheChatUnlessTheAccountIsFrozen() {
        val me = login("13900000003")
        // MainActivity is already running here, so newIntent delivers the tap the way onNewIntent
        // would for a live activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        imLogin(me)
        val tap = notificationTap()
        controller.newIntent(tap)
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("10001", chat.getStringExtra("account"))

        // With USER_STATUS set to 2, the same tap starts nothing and shows the frozen-account tip
        // instead.
        SPUtils.getInstance().put(SpConfig.USER_STATUS, 2)
        controller.newIntent(tap)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_account_frozen), lastToast())
    }

    @Test
    fun notificationTapStartsTheAppWithTheChat() {
        imLogin(login("13900000003"))
        // The tap intent is the one that creates MainActivity, which covers the cold-start path
        // rather than newIntent.
        open(MainActivity::class.java, notificationTap()) // the app was not running
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("10001", chat.getStringExtra("account"))
    }
}
