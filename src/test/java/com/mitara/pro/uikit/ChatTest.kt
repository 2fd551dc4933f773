/*
 * Drives one-to-one chat through the app's screens, with NIMClient's services answered by
 * NimStandIn and accounts from ApiServer: sending and filtering text, blocking, replies, gifts,
 * call and picture actions, background notifications, message digests and the recent-conversations
 * tab. Each test makes a fresh user with newUser, opens a chat through SessionHelper or a screen
 * button, and reads the result three ways: the rows the message list binds, the messages the IM
 * client keeps as returned by kept, and what observeMsgStatus reports as delivered. Tests that
 * read rows first lay the RecyclerView out by hand so its view holders exist.
 */
package com.mitara.pro.uikit

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ckr.pageview.view.PageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.entity.LocalMedia
import com.mitara.pro.AppTest
import com.mitara.pro.R
import com.mitara.pro.activity.agora.VideoChatViewActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.activity.profile.ProfileActivity
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.bean.OrderFinishBean
import com.mitara.pro.bean.login.LoginBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.OrderPresenter
import com.mitara.pro.receiver.EaseNotifier
import com.mitara.pro.uikit.business.session.activity.P2PMessageActivity
import com.mitara.pro.uikit.business.session.extension.CallAttachment
import com.mitara.pro.uikit.business.session.extension.GiftAttachment
import com.mitara.pro.utils.LoginUtils
import com.mitara.pro.widget.GiftView
import com.netease.nimlib.NimStandIn
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.io.File
import java.time.Duration

/** Chat (E1–E4), its notification (E5) and the messages tab (E6), from the app's own screens. */
class ChatTest : AppTest() {

    /**
     * A getter, so each use reads the application that is current at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A new account (SMS-code login) that is logged in to the app and to IM, as after the login screen. */
    private fun newUser(phone: String, balance: Long = 0, im: Boolean = true): LoginBean {
        val bean = register(phone, null)
        // The balance is set only when positive, so the default of 0 leaves the server's starting
        // balance as it is.
        if (balance > 0) ApiServer.setBalance(bean.userId!!, balance)
        if (im) imLogin(bean)
        return bean
    }

    /** The activity of class [type] that the app started last, made and shown. */
    private fun <T : Activity> started(type: Class<T>): T {
        // Each poll idles the main looper for 500 ms so delayed starts can happen, then drains
        // every recorded start and keeps the last one of the wanted class.
        var intent: Intent? = null
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // generateSequence stops at the first null, so every pending start is consumed on each
            // pass, including ones of other classes.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { if (it.component?.className == type.name) intent = it }
            intent != null
        }
        // Robolectric only records the start, so the activity is built from the captured intent
        // and taken through its setup here.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun chat(account: String): P2PMessageActivity {
        SessionHelper.startP2PSession(app, account)
        return started(P2PMessageActivity::class.java)
    }

    private fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.editTextMessage).setText(text)
        chat.findViewById<View>(R.id.buttonSendMessage).performClick()
    }

    /** The texts of the chat's rows, waited for until there are [count]. */
    private fun rows(chat: Activity, count: Int): List<String> {
        // Waits for the exact count, then measures and lays out the list 1000 by 5000 so every row
        // has a view holder; findViewHolderForAdapterPosition returns null for a row that is not
        // laid out.
        val list = chat.findViewById<RecyclerView>(R.id.messageListView)
        waitFor { list.adapter!!.itemCount == count }
        // A row's text comes from the plain text view or, for a gift row, from the gift text view.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until count).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            (row.findViewById<TextView>(R.id.message_item_text) ?: row.findViewById(R.id.message_item_gift_text)).text.toString()
        }
    }

    /** The messages of the session kept by the IM client (sent or saved), oldest first. */
    private fun kept(account: String): List<IMMessage> {
        var found: List<IMMessage>? = null
        // Asks for up to 100 messages in the QUERY_OLD direction, starting from an empty message
        // with time 0 for the account; any result, even an empty list, ends the wait.
        NIMClient.getService(MsgService::class.java).queryMessageListEx(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0),
            QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) { found = result }
        })
        waitFor { found != null }
        return found!!
    }

    @Test
    fun chatFromProfileSendsCheckedText() {
        newUser("13711000001", im = false)
        val delivered = mutableListOf<String>()
        // Appends the content of each message whose status the IM client reports, the measure
        // these tests use for what reached the server.
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus({ delivered += it.content }, true)
        // The chat account is the target user id as a string, and the title shows that user's name
        // from the loaded profile.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("targetUserId", 10001L)).setup().get()
        waitFor { profile.profileBean != null }
        profile.findViewById<View>(R.id.iv_chat).performClick()
        val chat = started(P2PMessageActivity::class.java)
        assertEquals("10001", chat.intent.getStringExtra("account"))
        assertEquals("小雪", chat.findViewById<TextView>(R.id.title_name).text.toString())

        send(chat, "你好")
        // Waiting for the first row before sending the second keeps the two in a fixed order.
        rows(chat, 1)
        send(chat, "加微信聊吧")
        assertEquals(listOf("你好", "加微信聊吧"), rows(chat, 2))
        // the flagged one is kept as sent, but only the first reached the IM server
        assertEquals(listOf("你好", "加微信聊吧"), kept("10001").map { it.content })
        // The flagged text was never reported, so the status observer saw only the first message.
        assertEquals(listOf("你好"), delivered)
    }

    @Test
    fun localAntiSpamMasksOrStops() {
        newUser("13711000002")
        // The level-1 word comes back masked with asterisks; the level-2 word stops the whole
        // message, which is replaced by the cannot-send text both in the list and in what the IM
        // client keeps.
        NimStandIn.antiSpamWord("w11坏词", 1)
        NimStandIn.antiSpamWord("w11禁词", 2)
        val chat = chat("10001")
        send(chat, "你是w11坏词")
        rows(chat, 1)
        send(chat, "w11禁词来了")
        assertEquals(listOf("你是**", "该消息无法发送"), rows(chat, 2))
        assertEquals(listOf("你是**", "该消息无法发送"), kept("10001").map { it.content })
    }

    @Test
    fun blockedByPeerShowsTip() {
        newUser("13711000003")
        // When the peer has blocked the user, the message still shows and is followed by a second
        // row with the black-list tip.
        NimStandIn.blockedBy("10002")
        val chat = chat("10002")
        send(chat, "在吗")
        assertEquals(listOf("在吗", app.getString(R.string.black_list_send_tip)), rows(chat, 2))
    }

    /** Picks 回复 from the long-press menu of the chat's first row. */
    private fun replyToFirst(chat: Activity) {
        val list = chat.findViewById<RecyclerView>(R.id.messageListView)
        // A long press on the message body opens an AlertDialog whose first item is the reply
        // action.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.message_item_body).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        shadowOf(menu).clickOnItem(0)
    }

    @Test
    fun replyToReceivedMessage() {
        newUser("13711000004")
        val chat = chat("10003")
        // receiveText returns the received message, so its uuid can be compared with the reply's
        // thread option later.
        val asked = NimStandIn.receiveText("10003", "周末有空吗")
        rows(chat, 1)
        replyToFirst(chat)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.replyInfo).visibility)
        send(chat, "有")
        assertEquals(listOf("周末有空吗", "有"), rows(chat, 2))
        // The reply points at the received message through replyMsgIdClient, and the reply bar
        // hides once the reply is sent.
        assertEquals(asked.uuid, kept("10003").last().threadOption.replyMsgIdClient)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.replyInfo).visibility)
    }

    @Test
    fun aFlaggedReplyIsKeptButNotDelivered() {
        newUser("13711000015")
        val delivered = mutableListOf<String>()
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus({ delivered += it.content }, true)
        val chat = chat("10003")
        NimStandIn.receiveText("10003", "周末有空吗")
        rows(chat, 1)
        replyToFirst(chat)
        send(chat, "加微信聊吧")
        assertEquals(listOf("周末有空吗", "加微信聊吧"), rows(chat, 2))
        // The flagged reply still shows as a row, but no status is reported for it at all.
        assertEquals(listOf<String>(), delivered)
    }

    @Test
    fun blankMessageIsNotSent() {
        newUser("13711000005")
        val chat = chat("10001")
        chat.findViewById<EditText>(R.id.editTextMessage).setText("   ")
        // Whitespace-only text hides the send button, and clicking it anyway stores no message.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.buttonSendMessage).visibility)
        chat.findViewById<View>(R.id.buttonSendMessage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, kept("10001").size)
    }

    @Test
    fun giftInChat() {
        val me = newUser("13711000006", balance = 500)
        val chat = chat("10001")
        chat.findViewById<View>(R.id.gift_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val pageView = chat.findViewById<PageView>(R.id.pageView)
        val grid = pageView.getChildAt(0) as RecyclerView
        // Both the gift grid and the 500-diamond balance must be shown before the first gift is
        // chosen.
        waitFor { grid.adapter!!.itemCount > 0 && chat.findViewById<TextView>(R.id.tv_diamonds).text == "500" }
        awaitRequests() // the panel asks for the balance twice as it opens
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        chat.findViewById<View>(R.id.tv_give_away).performClick()
        waitFor { lastToast() == "打赏成功" }
        val gift = chat.findViewById<GiftView>(R.id.giftView).mList[0]
        assertEquals(listOf("送出 ${gift.giftName} x1"), rows(chat, 1))
        assertTrue(kept("10001")[0].attachment is GiftAttachment)
        // The shown balance drops by the chosen gift's price, read from GiftView's first entry;
        // with a price of 10 it would read 490.
        assertEquals((500 - gift.price).toString(), chat.findViewById<TextView>(R.id.tv_diamonds).text.toString())
    }

    @Test
    fun giftWithLowBalanceLeadsToRecharge() {
        // No balance is set, so giving the first gift opens the low-balance dialog, whose confirm
        // button leads to the wallet while no message is stored.
        newUser("13711000007")
        val chat = chat("10001")
        chat.findViewById<View>(R.id.gift_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val grid = chat.findViewById<PageView>(R.id.pageView).getChildAt(0) as RecyclerView
        waitFor { grid.adapter!!.itemCount > 0 }
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        chat.findViewById<View>(R.id.tv_give_away).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("余额不足，请及时充值", dialog.findViewById<TextView>(R.id.tv_tips).text.toString())
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        started(MyWalletActivity::class.java)
        assertEquals(0, kept("10001").size)
    }

    @Test
    fun callActionsInChatPanel() {
        newUser("13711000008", balance = 5000)
        val chat = chat("10004")
        val actions = chat.findViewById<ViewGroup>(R.id.actionsLayout)
        // The four actions appear in the order photo, take, video call, voice call; the tests
        // below click them by these indexes.
        assertEquals(listOf(R.string.input_panel_photo, R.string.input_panel_take, R.string.call_video_chat, R.string.call_voice_chat).map { app.getString(it) },
            (0 until actions.childCount).map { (actions.getChildAt(it) as TextView).text.toString() })
        chat.findViewById<View>(R.id.buttonMoreFuntionInText).performClick()
        actions.getChildAt(2).performClick()
        val call = started(VideoChatViewActivity::class.java)
        val order = call.intent.getParcelableExtra<OrderBean>("orderBean")!!
        var done = false
        // Ends the order the call screen created; success and error both end the wait, so only the
        // completion of the request is required.
        OrderPresenter().order_finish(order.orderId, object : ProgressDialogCallBack<OrderFinishBean>(null, false, false) {
            override fun onSuccess(t: OrderFinishBean?) { done = true }
            override fun onError(e: ApiException?) { done = true }
        })
        waitFor { done }
    }

    @Test
    fun callActionsRefusedOrHidden() {
        val me = newUser("13711000012", balance = 5000)
        // The server marks the account frozen, and the user-center query brings state 2 into local
        // preferences before the chat opens.
        ApiServer.setAccountStatus(me.userId!!, 2)
        LoginUtils.query_user_center()
        waitFor { PreferenceHelper.accountState() == 2 }
        val chat = chat("10004")
        chat.findViewById<ViewGroup>(R.id.actionsLayout).getChildAt(3).performClick()
        waitFor { lastToast() == app.getString(R.string.tip_account_frozen) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(app).nextStartedActivity)
        chat.finish()
        awaitRequests() // the gift panel's requests are answered before the user changes

        // an anchor's chat has no gift and no call actions
        imLogin(login("13800000004"))
        val anchorChat = chat(me.userId.toString())
        assertEquals(View.GONE, anchorChat.findViewById<View>(R.id.gift_button).visibility)
        assertEquals(2, anchorChat.findViewById<ViewGroup>(R.id.actionsLayout).childCount)
    }

    @Test
    fun imageAndCameraActionsSendPicture() {
        newUser("13711000013")
        val chat = chat("10001")
        chat.findViewById<View>(R.id.buttonMoreFuntionInText).performClick()
        val actions = chat.findViewById<ViewGroup>(R.id.actionsLayout)
        actions.getChildAt(1).performClick()
        assertEquals(PictureSelectorCameraEmptyActivity::class.java.name, shadowOf(chat).nextStartedActivityForResult.intent.component!!.className)
        Thread.sleep(900) // PictureSelector drops a second start within 800 ms
        actions.getChildAt(0).performClick()
        val gallery = shadowOf(chat).nextStartedActivityForResult.intent
        assertEquals(PictureSelectorActivity::class.java.name, gallery.component!!.className)
        // A 16-byte file is enough as the chosen picture; its path is all the result carries.
        val photo = File(app.cacheDir, "w11.jpg").apply { writeBytes(ByteArray(16)) }
        // The gallery result goes back to the chat through receiveResult, and the chat sends the
        // file as an image message.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path })))
        val list = chat.findViewById<RecyclerView>(R.id.messageListView)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(MsgTypeEnum.image, kept("10001")[0].msgType)
    }

    @Test
    fun feedbackChatFromMineTab() {
        newUser("13711000009", im = false)
        // The suggestion button on the Mine tab opens the sys002 chat, which has no gift button
        // and only two actions.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_tab_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_suggest).performClick()
        val chat = started(P2PMessageActivity::class.java)
        assertEquals("sys002", chat.intent.getStringExtra("account"))
        // Only the rows are checked here; whether the text reached the server is not observed.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.gift_button).visibility)
        assertEquals(2, chat.findViewById<ViewGroup>(R.id.actionsLayout).childCount)
        send(chat, "加微信反馈")
        assertEquals(listOf("加微信反馈"), rows(chat, 1))
    }

    @Test
    fun backgroundMessageNotifiesAndTapOpensChat() {
        newUser("13711000010")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pausing and stopping MainActivity puts the app in the background, where an incoming text
        // produces a notification.
        main.pause().stop()
        NimStandIn.receiveText("10002", "想你了")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification goes to EaseNotifier.NOTIFY_ID on its CHANNEL_ID, with the text as
        // content and the sender's display name as title.
        waitFor { shadowOf(manager).getNotification(EaseNotifier.NOTIFY_ID) != null }
        val n = shadowOf(manager).getNotification(EaseNotifier.NOTIFY_ID)
        assertEquals(EaseNotifier.CHANNEL_ID, n.channelId)
        assertEquals("想你了", shadowOf(n).contentText)
        assertEquals("安娜", shadowOf(n).contentTitle)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(P2PMessageActivity::class.java.name, tap.component!!.className)
        // The saved tap intent opens the chat with the received message as its only row.
        val chat = Robolectric.buildActivity(P2PMessageActivity::class.java, tap).setup().get()
        assertEquals(listOf("想你了"), rows(chat, 1))
    }

    @Test
    fun noNotificationInForegroundOrFromOfficialAccounts() {
        newUser("13711000014")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        NimStandIn.receiveText("10002", "前台消息")
        // The first text arrives while MainActivity is in the foreground; the next two arrive
        // after it stops, from sys002 and sys001, the last with empty text.
        shadowOf(Looper.getMainLooper()).idle()
        main.pause().stop()
        NimStandIn.receiveText("sys002", "系统通知")
        NimStandIn.receiveText("sys001", "")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One second later none of the three messages has produced a notification.
        assertNull(shadowOf(manager).getNotification(EaseNotifier.NOTIFY_ID))
    }

    @Test
    fun digests() {
        // call_type 1 gives the video call digest and 2 the voice call digest; 3 falls to the
        // generic custom digest, trailing space included.
        fun call(type: Int) = CallAttachment().apply { call_type = type }
        assertEquals("[视频通话]", SessionHelper.getMsgDigest(call(1), MsgTypeEnum.custom, null))
        assertEquals("[语音通话]", SessionHelper.getMsgDigest(call(2), MsgTypeEnum.custom, null))
        // Image digests ignore the attachment, and text digests return the given content
        // unchanged.
        assertEquals("[自定义消息] ", SessionHelper.getMsgDigest(call(3), MsgTypeEnum.custom, null))
        assertEquals("[礼物消息]", SessionHelper.getMsgDigest(GiftAttachment(), MsgTypeEnum.custom, null))
        assertEquals("[图片]", SessionHelper.getMsgDigest(null, MsgTypeEnum.image, null))
        assertEquals("你好", SessionHelper.getMsgDigest(null, MsgTypeEnum.text, "你好"))
    }

    @Test
    fun messagesTabListsConversations() {
        newUser("13711000011")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_tab_msg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        NimStandIn.receiveText("10003", "在吗")
        NimStandIn.receiveText("10003", "人呢")
        // Two texts from 10003 and one gift from 10004 make two conversations, with unread counts
        // 2 and 1 and a tab badge of 3.
        val gift = GiftAttachment().apply { content = "[礼物消息]"; gift_name = "玫瑰"; gift_number = 1 }
        NimStandIn.receiveCustom("10004", "[礼物消息]", gift)
        val list = main.findViewById<RecyclerView>(R.id.recent_list)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        val shown = (0 until 2).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            listOf(R.id.recent_name, R.id.recent_digest, R.id.recent_unread).map { row.findViewById<TextView>(it).text.toString() }
        }
        // Compared as sets, since the two rows' order is not fixed here.
        assertEquals(setOf(listOf("糖糖", "[礼物消息]", "1"), listOf("Lily", "人呢", "2")), shown.toSet())
        assertEquals("3", main.findViewById<TextView>(R.id.tv_unread).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // MainActivity is paused and stopped as if covered by the chat, and restart and resume
        // below bring it back.
        screen.pause().stop()
        val chat = started(P2PMessageActivity::class.java)
        // Maps the tapped first row's name to its account, whichever conversation came first.
        assertEquals(mapOf("糖糖" to "10004", "Lily" to "10003")[shown[0][0]], chat.intent.getStringExtra("account"))
        // read, then back: the badge keeps only the other conversation's count
        chat.onBackPressed()
        screen.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The expected badge is the unread count shown in the other conversation's row.
        assertEquals(shown[1][2], main.findViewById<TextView>(R.id.tv_unread).text.toString())
    }
}
