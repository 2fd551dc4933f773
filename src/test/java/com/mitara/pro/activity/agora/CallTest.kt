package com.mitara.pro.activity.agora

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.mitara.pro.AppTest
import com.mitara.pro.netty.CallCounter
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.utils.LoginUtils
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import stubserver.SignalServer
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Base of the call tests: the app's Rx timers (ring countdown, call clock, heartbeats) run on [clock]; each
 * test uses its own accounts, and the other side of a call is a [Peer].
 */
abstract class CallTest : AppTest() {
    val clock = TestScheduler()
    private val peers = ArrayList<Peer>()
    private var worker: WorkerThread? = null
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun callSetUp() {
        RxJavaPlugins.setNewThreadSchedulerHandler { clock }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        CallCounter.instance.reset()
    }

    @After
    fun callTearDown() {
        screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        NettyClient.getInstance().disConnect()
        peers.forEach { it.close() }
        RxJavaPlugins.reset()
    }

    /** Logs the account in and connects the socket as the app does after a login; waits till the server knows it. */
    fun online(phone: String): Long {
        val id = login(phone).userId!!
        LoginUtils.joinAppLoginStartConnect()
        waitFor { clock.triggerActions(); SignalServer.push(id, "{}") }
        return id
    }

    fun peer(anchor: Boolean = false, balance: Long = 0) = Peer(account(anchor, balance)).also { peers.add(it) }

    /** Runs the main looper with its clock going, until [done]. */
    fun waitIdle(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); reap(); done() }

    /** Screens that finished are destroyed, as the system does. */
    private fun reap() = screens.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /** The screen the app opened next, once it is [type], created and resumed. */
    fun <T : Activity> opened(type: Class<T>): T {
        var intent: Intent? = null
        waitIdle { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        check(intent!!.component!!.className == type.name) { "opened ${intent!!.component}" }
        return open(type, intent!!)
    }

    /** Creates and resumes the screen; the test's end destroys it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T {
        val screen = Robolectric.buildActivity(type, intent).setup()
        screens.add(screen)
        if (screen.get() is RTCBaseActivity) worker = (screen.get() as RTCBaseActivity).worker
        settle()
        return screen.get()
    }

    fun nothingOpened() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null

    /** Lets the RTC worker, the engine's events and the main looper finish what they have. */
    fun settle() {
        repeat(2) {
            worker?.let { shadowOf(it.looper).idle() }
            RtcEngine.awaitCallbacks()
            shadowOf(Looper.getMainLooper()).idle()
        }
        reap()
    }

    /** The call clock moves on by [seconds]. */
    fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        settle()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()


    companion object {
        private val http = OkHttpClient()
        private var phones = 0

        /** A new account (password abc12345) with this pay balance, an approved anchor if asked; its phone. */
        fun account(anchor: Boolean = false, balance: Long = 0): String {
            val phone = "177120%05d".format(++phones)
            post("u/sms/send", mapOf("a" to phone))
            val login = post("u/opr/login", mapOf("account" to phone, "pwd" to "abc12345", "loginType" to 0,
                "smsCode" to ApiServer.smsCode(phone)))
            val id = login.getLong("a")
            ApiServer.setBalance(id, balance)
            if (anchor) {
                post("u/opr/upload_auth_audit_info.do", mapOf("b" to "auth.png", "c" to "auth.mp4"), id, login.getString("e"))
                ApiServer.approve(id)
            }
            return phone
        }

        fun post(path: String, body: Map<String, Any?>, id: Long = 0, session: String = ""): JSONObject {
            val request = Request.Builder().url("http://127.0.0.1:10000/$path").header("e", "$id").header("f", session)
                .post(RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(body))).build()
            val result = JSON.parseObject(http.newCall(request).execute().body()!!.string())
            if (result.getIntValue("code") != 0) throw ApiError(result.getIntValue("code"))
            return result.getJSONObject("data") ?: JSONObject()
        }
    }

    class ApiError(val code: Int) : RuntimeException("code $code")

    /** The other side of a call: an account with its own API session, signalling socket and RTC engine. */
    class Peer(phone: String) {
        val id: Long
        val nickname: String
        private val session: String
        private val socket = Socket("127.0.0.1", 10004)
        private val out = DataOutputStream(socket.getOutputStream())
        private val frames = LinkedBlockingQueue<JSONObject>()
        /** What the engine reported: "joined", "offline" and the data-stream messages. */
        val rtc = LinkedBlockingQueue<String>()
        val engine: RtcEngine = RtcEngine.createPeer(object : IRtcEngineEventHandler() {
            override fun onUserJoined(uid: Int, elapsed: Int) { rtc.add("joined") }
            override fun onUserOffline(uid: Int, reason: Int) { rtc.add("offline") }
            override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) { rtc.add(String(data)) }
        })

        init {
            val login = CallTest.post("u/opr/login", mapOf("account" to phone, "pwd" to "abc12345", "loginType" to 1))
            id = login.getLong("a")
            session = login.getString("e")
            nickname = login.getString("b")
            send("a" to "1", "b" to "$id", "c" to "1")
            Thread {
                val input = DataInputStream(socket.getInputStream())
                try {
                    while (true) {
                        val bytes = ByteArray(input.readInt())
                        input.readFully(bytes)
                        frames.add(JSON.parseObject(String(bytes)))
                    }
                } catch (e: Exception) {
                }
            }.apply { isDaemon = true }.start()
        }

        fun post(path: String, body: Map<String, Any?>) = CallTest.post(path, body, id, session)

        fun send(vararg fields: Pair<String, String>) {
            val bytes = JSON.toJSONString(mapOf(*fields)).toByteArray()
            synchronized(out) {
                out.writeInt(bytes.size)
                out.write(bytes)
                out.flush()
            }
        }

        /** Sends this side's call state (a=2) for the order. */
        fun state(orderId: String, state: Int, f: Int = 0) = send("a" to "2", "b" to "$id", "d" to orderId, "e" to "$state", "f" to "$f")

        /** The next socket frame with this a, skipping others. */
        fun await(a: String): JSONObject {
            while (true) {
                val frame = frames.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no frame a=$a")
                if (frame.getString("a") == a) return frame
            }
        }

        /** Calls the user (1 video, 2 voice) and joins the channel at once, as a caller does; the order id. */
        fun call(userId: Long, type: Int): String {
            val orderId = post("o/create.do", mapOf("a" to id, "b" to userId, "c" to type)).getString("orderId")
            join(orderId, type == 1)
            return orderId
        }

        /** Joins the call's channel, sending audio, and video if asked. */
        fun join(orderId: String, video: Boolean) {
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            if (video) engine.enableVideo()
            engine.joinChannel(null, orderId, "", id.toInt())
        }

        /** This side's pay balance and income on the server. */
        fun account(): JSONObject = post("u/user/account/query_account_info.do", mapOf("a" to id))

        fun close() {
            engine.leaveChannel()
            socket.close()
        }
    }
}
