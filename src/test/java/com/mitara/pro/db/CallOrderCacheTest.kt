/*
 * Tests CallOrderIdCacheManager through a repeated call-invite push, direct lookups and the purge
 * at app start. The first test builds a real order end to end: an account uploads its audit and is
 * approved on ApiServer, a funded caller creates an order for it, and the app is then switched to
 * that account so the invite arrives on the callee's side. hasOrderId both answers and records, so
 * a second lookup of the same id returns true. Rows written straight into SqliteHelper's DAO with
 * back-dated times check the cutoff of one day.
 */
package com.mitara.pro.db

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper.getMainLooper
import cn.jpush.android.api.JPushInterface
import com.mitara.pro.AppTest
import com.mitara.pro.activity.SplashActivity
import com.mitara.pro.activity.agora.VideoChatViewActivity
import com.mitara.pro.bean.OrderBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.presenter.OrderPresenter
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.utils.LoginUtils
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** The local cache of call orders already seen (CallOrderIdCacheManager over SqliteHelper). */
class CallOrderCacheTest : AppTest() {
    /**
     * A getter, so every use reads the application that is current at that moment rather than one
     * captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun repeatedCallInvitePushOpensOneCallScreen() {
        val anchor = register("13715000011")
        var applied = false
        // The audit upload and the approval below give the new account its anchor state on
        // ApiServer before the caller creates an order for it.
        UserInfoPresenter().upload_auth_audit_info("auth.png", "auth.mp4", object : SimpleCallBack<Any>() {
            override fun onSuccess(t: Any?) { applied = true }
            override fun onError(e: ApiException?) { throw AssertionError(e?.message) }
        })
        waitFor { applied }
        ApiServer.approve(anchor.userId!!)
        val caller = register("13715000012")
        ApiServer.setBalance(caller.userId!!, 5000)
        var order: OrderBean? = null
        OrderPresenter().create(anchor.userId, 1, object : SimpleCallBack<OrderBean>() {
            override fun onSuccess(t: OrderBean?) { order = t }
            override fun onError(e: ApiException?) { throw AssertionError(e?.message) }
        })
        waitFor { order != null }
        // Saving the anchor's info makes the anchor the local user, so the invite is handled on
        // the callee's side and its order id is cached under the anchor's id.
        LoginUtils.saveUserInfo(anchor)

        // The order id travels in b of the socket message, which pushInvite wraps once more as b
        // of the push extra.
        val invite = JSONObject().put("a", "1").put("b", order!!.orderId).put("e", "1").toString()
        pushInvite(invite)
        var call: Intent? = null
        // The first invite must start exactly the call screen, carrying the created order in its
        // orderBean extra.
        waitFor { shadowOf(app).nextStartedActivity?.also { call = it } != null }
        assertEquals(VideoChatViewActivity::class.java.name, call!!.component!!.className)
        assertEquals(order!!.orderId, call!!.getParcelableExtra<OrderBean>("orderBean")!!.orderId)

        pushInvite(invite)
        // The repeated invite is given 1.5 s; neither a second call screen nor a notification may
        // appear, because its order id is already cached.
        val end = System.nanoTime() + 1_500_000_000
        waitFor { System.nanoTime() > end }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    @Test
    fun seenOrderIsKeptPerUser() {
        val orderId = "w15-" + System.nanoTime()
        login("13900000001")
        // The first lookup records the id, so the second finds it; after the next login the same
        // id is unseen again because the cache is kept per user.
        assertFalse(CallOrderIdCacheManager.hasOrderId(orderId))
        assertTrue(CallOrderIdCacheManager.hasOrderId(orderId))
        login("13900000002")
        assertFalse(CallOrderIdCacheManager.hasOrderId(orderId))
    }

    @Test
    fun ordersSeenADayAgoArePurgedAtStart() {
        login("13900000001")
        val now = System.currentTimeMillis() / 1000
        val old = "w15-old-" + System.nanoTime()
        val recent = "w15-recent-" + System.nanoTime()
        // Times are in seconds: old is one day and one minute back, recent is 23 hours back, so a
        // limit of one day separates them; with now = 1000000, old = 913540 and recent = 917200.
        for ((orderId, seen) in listOf(old to now - 24 * 3600 - 60, recent to now - 23 * 3600)) {
            SqliteHelper.getInstance().callOrderIdDao.create(CallOrderIdVo().apply {
                setUserId(PreferenceHelper.userId())
                setOrderId(orderId)
                expiredDate = seen
            })
        }
        // Starting SplashActivity runs the purge; both lookups happen only after setup has
        // returned.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertFalse(CallOrderIdCacheManager.hasOrderId(old))
        assertTrue(CallOrderIdCacheManager.hasOrderId(recent))
    }

    /** A call-invitation push (type 1) as the push service delivers it: the socket message in "b". */
    private fun pushInvite(message: String) {
        // The package and the category are set to the app's own, so the broadcast goes only to the
        // app's receiver.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.packageName)
            .addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, JSONObject().put("a", "1").put("b", message).toString()))
        // Idling the main looper runs the receiver before the test goes on.
        shadowOf(getMainLooper()).idle()
    }
}
