/*
 * Drives the callee's side of calls against the stub servers: a peer places a call to the app's
 * anchor, and each test checks what the app opens, plays, bills, uploads or keeps connected.
 * Invites come in three ways here: over the signalling socket that online sets up, as a text from
 * the IM system account, and as a push broadcast. started and push let a test watch or inject
 * these without opening screens. Rx timers run only when the test moves the shared TestScheduler
 * with tick or clock.triggerActions, so ring timeouts, moderation intervals and reconnect delays
 * fire exactly then.
 */
package com.mitara.pro.activity.agora

import android.content.Intent
import android.media.MediaPlayer
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.mitara.pro.R
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.utils.MediaPlayerUtils
import com.mivalio.common.constants.SpConfig
import com.netease.nimlib.NimStandIn
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.OssServer
import stubserver.SignalServer
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/** The callee's side: F2 incoming calls, F4 the voice call screen, F6 moderation captures, F8 beauty, F9 the socket. */
class IncomingCallTest : CallTest() {

    /** The order of the call screen the app decided to open, without opening it. */
    private fun started(type: Class<*>): String {
        var intent: Intent? = null
        // Runs the main looper until some activity start has been recorded. The intent is only
        // read and not opened, so the screen's own setup never runs.
        waitIdle { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        // On a mismatch the failure names the class that was actually started, which separates a
        // wrong screen from no screen at all.
        assertEquals(type.name, intent!!.component!!.className)
        // The order id is read from the OrderBean parcelable under orderBean. If the extra or its
        // order id is missing, the !! throws and the test fails.
        return intent!!.getParcelableExtra<OrderBean>("orderBean")!!.orderId!!
    }

    /**
     * Sends the invite as the push library's notification-received broadcast, addressed to the
     * app's own package. The invite JSON is nested as a JSON string under b, so an invite
     * {"a":"1"} becomes the extra {"a":"1","b":"{\"a\":\"1\"}"}.
     */
    private fun push(invite: String) = RuntimeEnvironment.getApplication().sendBroadcast(
        Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage("com.mitara.pro")
            .putExtra(JPushInterface.EXTRA_EXTRA, """{"a":"1","b":${com.alibaba.fastjson.JSON.toJSONString(invite)}}"""))

    @Test
    fun invitesBySystemMessageAndPushOpenOneScreenPerLiveOrder() {
        val me = login(account(anchor = true)).userId!! // no socket: the IM system account and push bring the invites
        // Logs in to IM directly and waits for LOGINED, so the system-account text below reaches a
        // client that is logged in.
        IMLoingHelper.getInstance().query_yunxin_id(null)
        waitIdle { NIMClient.getStatus() == StatusCode.LOGINED }
        val caller = peer(balance = 1000)
        val video = caller.call(me, 1)
        NimStandIn.receiveText("sys001", """{"a":"1","b":"$video","e":"1"}""")
        // The first invite must open the video screen, and for exactly this order.
        assertEquals(video, started(VideoChatViewActivity::class.java))
        push("""{"a":"1","b":"$video","e":"1"}""") // the same invite again, by push
        caller.state(video, 2) // the caller gives up, and calls again
        // The caller's state 2 ends the first order. Until the server has handled that,
        // o/create.do fails with ApiError, and waitForCall keeps retrying.
        val gone = waitForCall { caller.call(me, 1) }
        caller.state(gone, 2)
        val voice = waitForCall { caller.call(me, 2) }
        NimStandIn.receiveText("sys001", """{"a":"1","b":"$gone","e":"1"}""") // over before it came: o/valid/order.do refuses it
        NimStandIn.receiveText("sys001", """{"a":"2","b":"$voice","e":"2"}""")
        assertEquals(voice, started(VoiceChatViewActivity::class.java))
        // One more idle pass gives the duplicate push and the refused order a chance to start a
        // screen. None may have done so, which leaves exactly one screen per live order.
        waitIdle { true }
        assertTrue(nothingOpened())
    }

    /** Retries [call] while the server still holds the caller's previous order. */
    private fun waitForCall(call: () -> String): String {
        var id: String? = null
        // Each attempt catches only ApiError, so any other exception fails the test at once.
        // waitFor decides how long to keep trying.
        waitFor { id = try { call() } catch (e: ApiError) { null }; id != null }
        return id!!
    }

    @Test
    fun aRingtoneAskedForAgainWhileItRingsPlaysOn() {
        val players = ArrayList<MediaPlayer>()
        // Gives every data source empty media info, so the shadow players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { player, shadow ->
            shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE // as a device does
            players += player
        }
        // Releases any player left over from an earlier test, so the count below starts from zero.
        MediaPlayerUtils.getInstance().releaseVoice()
        // Two play requests in a row must share one player. single() fails if a second player was
        // created, and the first one must still be playing.
        repeat(2) { MediaPlayerUtils.getInstance().playerVoice() }
        assertTrue(players.single().isPlaying)
        MediaPlayerUtils.getInstance().releaseVoice()
    }

    @Test
    fun voiceCallIsAnsweredBilledWarnedAndEndedByTheCaller() {
        val me = online(account(anchor = true))
        val caller = peer(balance = 1000)
        val order = caller.call(me, 2)
        val call = opened(VoiceChatViewActivity::class.java)
        assertEquals(caller.nickname, text(call, R.id.tv_nickname))
        assertEquals("邀请你语音通话", text(call, R.id.tv_call_type))
        click(call, R.id.btn_accept_answer)
        settle()
        assertEquals("挂断", text(call, R.id.btn_call_close))
        waitFor { caller.account().getIntValue("b") == 990 } // the voice began: the first minute is billed
        // The signal server pushes a warning for this user, and the app must show a dialog with
        // the given tips text.
        SignalServer.pornWarning(me)
        waitIdle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips)?.text == "涉黄提示" }
        // Thirty seconds on the TestScheduler must show as 00:30, because the call timer runs on
        // that clock.
        tick(30)
        assertEquals("00:30", text(call, R.id.tv_time))
        // The caller sends state 8 with f=1 and then leaves the RTC channel. Both take effect
        // during settle, after which the end screen must open showing its earnings label.
        caller.state(order, 8, 1)
        caller.engine.leaveChannel()
        settle()
        assertEquals("赚取晶钻", text(opened(CallEndActivity::class.java), R.id.tv_diamonds))
    }

    @Test
    fun ringStopsWhenAVideoCallIsNotAnswered() {
        // A copy-on-write list, since players can be added while the waits below iterate over it.
        val players = CopyOnWriteArrayList<MediaPlayer>()
        // Media info with a 30 000 ms duration and no preparation delay keeps the ringtone playing
        // for the whole wait.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val me = online(account(anchor = true))
        peer(balance = 1000).call(me, 1)
        opened(VideoChatViewActivity::class.java)
        // Waits until a player is actually STARTED, so the final check proves the ring was stopped
        // and not that it never began.
        waitIdle { players.any { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        tick(30) // no answer: the screen closes
        assertTrue(players.none { shadowOf(it).state == ShadowMediaPlayer.State.STARTED })
    }

    @Test
    fun calleeUploadsAFrameForModerationAtThePropInterval() {
        val me = online(account(anchor = true))
        val caller = peer(balance = 1000)
        val order = caller.call(me, 1)
        val call = opened(VideoChatViewActivity::class.java)
        click(call, R.id.btn_accept_answer)
        settle()
        tick(30) // u/porn/prop.do: on, every 30 s
        // The upload is matched only by the prefix orderId-callerId-calleeId-, so any suffix after
        // the last dash is accepted.
        val name = "$order-${caller.id}-$me-"
        // use closes the stream from Files.walk. The whole OSS folder is scanned again on each
        // poll.
        waitIdle { Files.walk(OssServer.folder()).use { files -> files.anyMatch { it.fileName.toString().startsWith(name) } } }
    }

    @Test
    fun beautySettingsShowThePreviewAndHoldOffCalls() {
        val me = online(account(anchor = true))
        val main = open(MainActivity::class.java)
        // The tab views appear only after the main screen's fragments attach, so the test waits
        // for them before clicking.
        waitIdle { main.findViewById<TextView>(R.id.tv_tab_mine) != null }
        click(main, R.id.tv_tab_mine)
        waitIdle { main.findViewById<TextView>(R.id.tv_setting_face)?.isShown == true }
        click(main, R.id.tv_setting_face)
        val beauty = opened(SetBeautyInfoActivity::class.java)
        // The beauty preview must be a SurfaceView placed as the first child of the local video
        // container.
        assertTrue(beauty.findViewById<FrameLayout>(R.id.local_video_view_container).getChildAt(0) is SurfaceView)
        peer(balance = 1000).call(me, 1) // the invite goes to the bus while this screen is up: no call screen
        // The real sleep gives the invite time to arrive over the socket before the looper runs.
        // waitIdle { true } then runs the looper for one pass.
        Thread.sleep(500)
        waitIdle { true }
        assertTrue(nothingOpened())
        // Tapping the title's left view must finish the screen. reap destroys it on the next idle.
        click(beauty, R.id.title_left_view)
        assertTrue(beauty.isFinishing)
    }

    @Test
    fun socketTellsThePresenceAndReconnectsUntilLogout() {
        val me = login(account(anchor = true)).userId!!
        SPUtils.getInstance().put(SpConfig.ONLINE, 3) // do-not-disturb, as the mine tab stores it
        LoginUtils.joinAppLoginStartConnect()
        // Runs any Rx work already due, then waits until the signal server can push to this user,
        // which means the socket is registered.
        waitFor { clock.triggerActions(); SignalServer.push(me, "{}") }
        val caller = peer(balance = 1000)
        // With presence stored as 3, the server refuses the call, and the error code must be
        // 30009.
        assertEquals(30009, assertThrows(ApiError::class.java) { caller.call(me, 1) }.code)
        NettyClient.getInstance().channel.close() // the connection is lost
        // Waits until the server has seen the drop, so the next wait really observes a new
        // connection.
        waitFor { !SignalServer.push(me, "{}") }
        waitFor(20_000) { clock.triggerActions(); SignalServer.push(me, "{}") } // back 5 s later
        // After logout the connection closes and, unlike a lost connection, must stay closed. Six
        // real seconds is longer than the 5 s reconnect delay seen above.
        LoginUtils.loginOut()
        waitFor { !SignalServer.push(me, "{}") }
        Thread.sleep(6000)
        assertFalse(SignalServer.push(me, "{}"))
    }

    @Test
    fun anUnreachableSocketServerIsRetriedWithoutKeepingTheFailedThreads() {
        login(account())
        // The finally block restores reachability, so later tests in the same process can connect.
        SignalServer.reachable(false)
        try {
            NettyClient.getInstance().disConnect() // a new process: not connected yet
            NettyClient.getInstance().channel = null
            // Each connect attempt creates a new worker group, so a changed reference marks a new
            // attempt.
            val before = NettyClient.getInstance().workerGroup
            LoginUtils.joinAppLoginStartConnect()
            waitFor { NettyClient.getInstance().workerGroup !== before }
            val failed = NettyClient.getInstance().workerGroup
            waitFor(20_000) { NettyClient.getInstance().workerGroup !== failed } // tried again 5 s later
            // The failed attempt's group must be shutting down, so its threads are not kept after
            // the retry.
            assertTrue(failed.isShuttingDown)
        } finally {
            SignalServer.reachable(true)
        }
    }
}
