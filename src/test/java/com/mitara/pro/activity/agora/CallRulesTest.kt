/*
 * Runs calls end to end against ApiServer and SignalServer. call() brings a caller online with a
 * set balance, creates an order through CallUtils and takes the video or voice screen that opens.
 * answeredBy has the anchor join that order and then settles. tick advances the call clocks by
 * seconds, and waitFor and waitIdle poll until the app catches up. The caller's balance is read as
 * a string from orderBean, the anchor's earnings from field "c" of its account, and await gives
 * the anchor's messages, whose field "b" is compared with the order id.
 */
package com.mitara.pro.activity.agora

import android.widget.TextView
import com.mitara.pro.R
import com.mitara.pro.netty.CallUtils
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.utils.CallTimerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import stubserver.SignalServer

/** The rules calls rest on: billing by the balance, missed acks, moderation, unanswered calls. */
class CallRulesTest : CallTest() {

    /**
     * Type 1 opens VideoChatViewActivity and any other type opens the voice screen; it returns the
     * caller's id with that screen.
     */
    private fun call(anchor: Peer, type: Int, balance: Long): Pair<Long, FUViewActivity> {
        val me = online(account(balance = balance))
        CallUtils.getInstance().createOrder(anchor.id, type)
        return me to opened(if (type == 1) VideoChatViewActivity::class.java else VoiceChatViewActivity::class.java)
    }

    private fun FUViewActivity.answeredBy(anchor: Peer) = also {
        anchor.join(orderBean!!.orderId!!, orderBean!!.callType == 1)
        settle()
    }

    private fun tips() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips)?.text?.toString()

    @Test
    fun billingWarnsTakesARechargeAndEndsWhenAMinuteCannotBePaid() {
        val anchor = peer(anchor = true) // voice: 10 diamonds a minute, paid as each minute begins
        val (me, call) = call(anchor, 2, 25)
        call.answeredBy(anchor)
        // Trace with 25 diamonds at 10 a minute: the first minute leaves 15, and the second leaves
        // 5, which brings up the recharge tip. After the balance is set to 15, the third minute
        // leaves 5 and the anchor holds 30. The fourth minute cannot be paid, so the call ends and
        // the anchor stays at 30.
        waitFor { call.orderBean!!.balance == "15" }
        tick(60) // the second minute leaves 5: recharge needed
        waitIdle { tips() == "通话余额不足，请及时充值" }
        ApiServer.setBalance(me, 15) // recharged
        waitFor { call.orderBean!!.balance == "15" }
        tick(60)
        waitFor { anchor.account().getIntValue("c") == 30 }
        assertFalse(call.isFinishing)
        tick(60) // the fourth minute can't be paid: the server ends the call
        opened(CallEndActivity::class.java)
        assertEquals(call.orderBean!!.orderId, anchor.await("3").getString("b"))
        assertEquals(30, anchor.account().getIntValue("c"))
    }

    @Test
    fun threeHeartbeatsWithoutAcksEndTheCall() {
        val anchor = peer(anchor = true)
        val call = call(anchor, 1, 1000).second.answeredBy(anchor)
        // 1000 falling to 980 after the first minute means a video call costs 20 here.
        waitFor { call.orderBean!!.balance == "980" }
        NettyClient.getInstance().disConnect() // the signalling server is gone
        // After the disconnect the call survives 90 s but is finished by 120 s, so the missed acks
        // end it between those two marks.
        tick(90)
        assertFalse(call.isFinishing)
        tick(30)
        assertTrue(call.isFinishing)
        opened(CallEndActivity::class.java)
    }

    @Test
    fun moderationWarnsAndThenForcesTheCallToEnd() {
        val anchor = peer(anchor = true)
        val (me, call) = call(anchor, 1, 1000)
        call.answeredBy(anchor)
        // The warning only shows a toast, while the hang-up for the order ends the call with the
        // summary screen, a ban toast, and a message to the anchor carrying the order id.
        SignalServer.pornWarning(me)
        waitIdle { lastToast() == "系统检测到涉黄，请注意" }
        SignalServer.pornHangUp(call.orderBean!!.orderId)
        opened(CallEndActivity::class.java)
        assertEquals("系统检测到当前账号存在违规操作，已被管理员强制下线", lastToast())
        assertEquals(call.orderBean!!.orderId, anchor.await("10").getString("b"))
    }

    @Test
    fun theCallClockStartedTwiceTicksOnce() {
        val times = ArrayList<Long>()
        val timer = CallTimerUtils()
        // Starting the timer twice must not run two timers. One tick gives 0 and 1000, stopping it
        // freezes the list, and two running timers would have produced duplicates.
        repeat(2) { timer.startCallInterval { times += it } }
        tick(1)
        timer.stopCallIntervalTime()
        tick(1)
        assertEquals(listOf(0L, 1000L), times)
    }

    @Test
    fun declinedAndUnansweredCallsCloseWithoutASummary() {
        val anchor = peer(anchor = true)
        val declined = call(anchor, 1, 1000).second
        // The anchor answers state 3 for the order id from its first incoming message, and the
        // calling screen then closes with a toast. A second, unanswered call closes after 30 s.
        // nothingOpened confirms that neither call started a summary screen.
        anchor.state(anchor.await("1").getString("b"), 3)
        waitIdle { declined.isFinishing }
        assertEquals("对方已拒绝", lastToast())
        CallUtils.getInstance().createOrder(anchor.id, 1)
        val unanswered = opened(VideoChatViewActivity::class.java)
        tick(30)
        waitIdle { unanswered.isFinishing }
        assertEquals("对方无应答", lastToast())
        assertEquals(unanswered.orderBean!!.orderId, anchor.await("3").getString("b"))
        assertTrue(nothingOpened())
    }
}
