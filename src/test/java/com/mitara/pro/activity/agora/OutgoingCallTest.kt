/*
 * Tests the caller's side: the app's user calls a peer anchor, and each test checks the video call
 * screen, the messages and controls sent over the RTC data stream, gift charging, the end summary
 * and a report. profile opens an anchor's profile and waits for its data. answered goes further:
 * it places a video call through CallUtils, takes the invite from the anchor's socket and has the
 * anchor join that order's channel. Billing is checked through the anchor's income field c and the
 * balance on the order, with tick moving the call clock.
 */
package com.mitara.pro.activity.agora

import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.mitara.pro.R
import com.mitara.pro.activity.profile.ProfileActivity
import com.mitara.pro.helper.IMLoingHelper
import com.mitara.pro.netty.CallUtils
import com.mivalio.common.constants.SpConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer

/** The caller's side: F1 placing a call, F3 the video call screen, F5 gifts, F7 the summary, D7 a report. */
class OutgoingCallTest : CallTest() {

    private fun profile(anchor: Peer): ProfileActivity {
        val profile = open(ProfileActivity::class.java, Intent().putExtra("targetUserId", anchor.id))
        // Waits until the profile data has arrived, because the call buttons are clicked on a
        // loaded profile.
        waitIdle { profile.profileBean != null }
        return profile
    }

    /** The screen of a video call that the app's user placed and the anchor answered. */
    private fun answered(anchor: Peer): VideoChatViewActivity {
        // The app's user is a fresh account with 1000 diamonds, and online makes the invite travel
        // over the socket.
        online(account(balance = 1000))
        // Type 1 asks for a video call, as it does in Peer.call.
        CallUtils.getInstance().createOrder(anchor.id, 1)
        val screen = opened(VideoChatViewActivity::class.java)
        // Frame a=1 is the invite. Its b holds the order id, which is also the channel name the
        // anchor joins with video.
        anchor.join(anchor.await("1").getString("b"), true)
        settle()
        return screen
    }

    @Test
    fun videoCallFromAProfileRingsTheAnchor() {
        val anchor = peer(anchor = true)
        online(account(balance = 1000))
        click(profile(anchor), R.id.iv_call_video) // the IM login comes first, then o/create.do
        val call = opened(VideoChatViewActivity::class.java)
        // The invite the anchor received over the socket must name the same order the screen
        // holds.
        assertEquals(anchor.await("1").getString("b"), call.orderBean!!.orderId)
        assertEquals(anchor.nickname, text(call, R.id.tv_nickname))
        anchor.join(call.orderBean!!.orderId!!, true)
        settle()
        // The anchor's engine must report that the app's user has joined the channel.
        assertEquals("joined", anchor.rtc.poll())
    }

    @Test
    fun tooLowABalanceOffersARechargeInsteadOfACall() {
        val anchor = peer(anchor = true)
        // With a balance of 5 the voice call must not start; the recharge dialog must appear
        // instead.
        online(account(balance = 5))
        click(profile(anchor), R.id.iv_call_voice)
        waitIdle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_tips) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("当前余额不足", dialog.findViewById<TextView>(R.id.tv_tips).text)
        assertEquals("去充值", dialog.findViewById<TextView>(R.id.bt_confirm).text)
        assertTrue(nothingOpened())
    }

    @Test
    fun videoCallScreenCarriesTheCallUntilTheCallerHangsUp() {
        val anchor = peer(anchor = true)
        val call = answered(anchor)
        waitFor { anchor.account().getIntValue("c") == 20 } // the video began: the first minute is billed
        // The text has a space in it, and the d field checked below shows it arriving without the
        // space.
        call.findViewById<EditText>(R.id.video_menu_content).setText("你好 呀")
        click(call, R.id.video_menu_send)
        click(call, R.id.btn_mute_video)
        click(call, R.id.btn_switch_camera)
        // The anchor sends a type a=0 message on a reliable, ordered data stream. Together with
        // the app's own sent text, it makes the 2 rows in the message list.
        anchor.engine.sendStreamMessage(anchor.engine.createDataStream(true, true), """{"a":0,"b":{"nickname":"主播"},"d":"嗨"}""".toByteArray())
        settle()
        // The anchor's queue has a fixed order: the join first, then the text message, then the
        // mute-video control {"a":2,"d":"1"}.
        assertEquals("joined", anchor.rtc.poll())
        assertTrue(anchor.rtc.poll().contains("\"d\":\"你好呀\""))
        assertEquals("""{"a":2,"d":"1"}""", anchor.rtc.poll())
        assertEquals(2, call.findViewById<RecyclerView>(R.id.log_recycler_view).adapter!!.itemCount)
        // Switching the camera must end on the back-facing one.
        waitFor { call.videoManager.facing == Camera.CameraInfo.CAMERA_FACING_BACK }
        // At 60 s the timer reads 01:00, and the anchor's income goes from 20 to 40.
        tick(60)
        assertEquals("01:00", text(call, R.id.tv_time_close))
        waitFor { anchor.account().getIntValue("c") == 40 } // the heartbeat at 60 s began the second minute
        // Tapping the timer ends the call: the anchor gets a frame a=3 for the order, the end
        // screen opens and the call screen finishes.
        click(call, R.id.tv_time_close)
        assertEquals(call.orderBean!!.orderId, anchor.await("3").getString("b"))
        opened(CallEndActivity::class.java)
        assertTrue(call.isFinishing)
    }

    @Test
    fun aCallerWithoutAStoredNicknameStillSendsMessages() {
        val anchor = peer(anchor = true)
        val call = answered(anchor)
        SPUtils.getInstance().remove(SpConfig.NICKNAME) // the login's answer carried no nickname
        call.findViewById<EditText>(R.id.video_menu_content).setText("你好")
        click(call, R.id.video_menu_send)
        settle()
        // The join event was queued first, so it is taken off before the message.
        assertEquals("joined", anchor.rtc.poll())
        assertTrue(anchor.rtc.poll().contains("\"d\":\"你好\""))
    }

    @Test
    fun giftsDuringACallAreChargedAndShownToTheAnchor() {
        val anchor = peer(anchor = true)
        val call = answered(anchor)
        // 1000 minus the first video minute of 20 gives 980.
        waitFor { call.orderBean!!.balance == "980" }
        click(call, R.id.video_menu_gift)
        val gifts = ShadowDialog.getLatestDialog()
        assertEquals("980", gifts.findViewById<TextView>(R.id.tv_diamonds).text)
        val grid = gifts.findViewById<ViewGroup>(R.id.pageView).getChildAt(0) as RecyclerView
        // The grid gets no real layout in Robolectric, so it is measured and laid out by hand
        // until six gift cells are bound.
        waitIdle { grid.measure(0, 0); grid.layout(0, 0, 1000, 1000); grid.childCount == 6 }
        grid.getChildAt(5).performClick() // 1000 diamonds: more than is left
        gifts.findViewById<View>(R.id.tv_give_away).performClick()
        // A new dialog replaces the gift dialog as the latest one, and it must carry the
        // low-balance tip.
        waitIdle { ShadowDialog.getLatestDialog() != gifts }
        assertEquals("余额不足，请及时充值", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips).text)
        ShadowDialog.getLatestDialog().dismiss()
        grid.getChildAt(0).performClick() // 10 diamonds
        gifts.findViewById<View>(R.id.tv_give_away).performClick()
        // 980 minus the 10-diamond gift leaves 970.
        waitIdle { gifts.findViewById<TextView>(R.id.tv_diamonds).text == "970" }
        // The anchor's frame a=4 carries the caller's userId in b.
        assertEquals(call.orderBean!!.userId, anchor.await("4").getString("b"))
        settle()
        // A type a=1 message naming the gift must have reached the anchor over the data stream.
        assertTrue(anchor.rtc.any { it.startsWith("{\"a\":1,") && it.contains("\"giftName\":\"玫瑰\"") })
        // The 20 in income from the first minute plus the gift's 10 gives 30.
        assertEquals(30, anchor.account().getIntValue("c"))
    }

    @Test
    fun callSummaryShowsTheTimeAndTheDiamondsSpent() {
        val anchor = peer(anchor = true)
        val call = answered(anchor)
        // The IM login lets the call message show up in the recent contacts checked below.
        IMLoingHelper.getInstance().query_yunxin_id(null)
        waitIdle { NIMClient.getStatus() == StatusCode.LOGINED }
        tick(30)
        // The anchor sends state 9 with f=1 and leaves, which must bring up the end screen.
        anchor.state(call.orderBean!!.orderId!!, 9, 1)
        anchor.engine.leaveChannel()
        settle()
        val end = opened(CallEndActivity::class.java)
        waitIdle { tick(1); text(end, R.id.tv_talk_time) != "--" } // o/finish.do 2 s after the screen opened
        assertEquals("消费详情", text(end, R.id.title_name))
        assertEquals("消费晶钻", text(end, R.id.tv_diamonds))
        // A 30 s call costs 20, the same as the first billed video minute.
        assertEquals("20", text(end, R.id.tv_diamonds_number))
        assertEquals("00:30", text(end, R.id.tv_talk_time))
        var sent: String? = null
        // The callback sets sent once results come. first with a predicate requires the anchor's
        // contact to be in the list.
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                sent = result?.first { it.contactId == "${anchor.id}" }?.content
            }
        })
        waitIdle { sent != null }
        assertEquals("00:30", sent) // the caller's call message to the anchor
    }

    @Test
    fun reportDuringACallReachesTheServer() {
        val anchor = peer(anchor = true)
        val call = answered(anchor)
        click(call, R.id.video_menu_report)
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<EditText>(R.id.et_content).setText("太短了")
        report.findViewById<View>(R.id.tv_report).performClick()
        // Text that is too short on its own is refused with a toast, and the dialog stays open.
        assertEquals("需多余10个汉字", lastToast())
        // The list is laid out by hand so its rows exist. The third reason is then picked, and
        // with empty text the report goes through.
        val reasons = report.findViewById<RecyclerView>(R.id.mRecyclerView)
        reasons.measure(0, 0)
        reasons.layout(0, 0, 1000, 1000)
        reasons.getChildAt(2).performClick()
        report.findViewById<EditText>(R.id.et_content).setText("")
        report.findViewById<View>(R.id.tv_report).performClick()
        waitIdle { !report.isShowing }
        // The stub server's last report about this anchor must hold type 2, the reason text with
        // its trailing comma, and the caller's user id.
        val sent = ApiServer.reports().last { it["d"] == anchor.id }
        assertEquals(listOf(2, "广告骚扰,", call.orderBean!!.userId!!.toLong()), listOf(sent["a"], sent["b"], sent["c"]))
    }
}
