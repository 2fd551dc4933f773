package com.mitara.pro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitara.pro.bean.SendGratuityBean
import com.mitara.pro.presenter.GratuityPresenter
import com.mitara.pro.presenter.UserInfoPresenter
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.time.Duration

/** Helpers of the home, rank, profile and social tests: own accounts (phones 13710xxxxxx), screens and taps. */
abstract class SocialAppTest : AppTest() {

    private fun newPhone(): String {
        val n = (System.getProperty("test.social.phones") ?: "0").toInt() + 1
        System.setProperty("test.social.phones", "$n")
        return "13710" + "%06d".format(n)
    }

    class Account(val id: Long, val phone: String, val nickname: String)

    /** Registers a new user by SMS code with the app's own requests and stores the login. */
    fun register(): Account {
        val phone = newPhone()
        val bean = register(phone)
        return Account(bean.userId!!, phone, bean.nickName!!)
    }

    /** A registered user who applied to be an anchor (not yet approved), logged in. */
    fun applicant(): Account {
        val user = register()
        var done = false
        UserInfoPresenter().upload_auth_audit_info("auth/p.png", "auth/v.mp4", object : SimpleCallBack<Any>() {
            override fun onSuccess(t: Any?) { done = true }
            override fun onError(e: ApiException?) = throw AssertionError(e?.message)
        })
        waitFor { done }
        return user
    }

    /** A new approved anchor, logged in. */
    fun anchor(): Account {
        val user = applicant()
        ApiServer.approve(user.id)
        login(user.phone)
        return user
    }

    /** The logged-in user sends [to] a castle (1000 diamonds) in chat. */
    fun gift(to: Long) {
        var done = false
        GratuityPresenter().gratuity(to.toString(), null, 3, 6, 1, object : SimpleCallBack<SendGratuityBean>() {
            override fun onSuccess(t: SendGratuityBean?) { done = true }
            override fun onError(e: ApiException?) = throw AssertionError(e?.message)
        })
        waitFor { done }
    }

    fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        for ((k, v) in extras) when (v) {
            is Long -> intent.putExtra(k, v)
            is Int -> intent.putExtra(k, v)
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen the app asked for last (since the last call), or null. */
    fun nextStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return last
    }

    /** Starts the screen the app asked for last, as the system would. */
    fun <T : Activity> started(type: Class<T>): T {
        val intent = nextStarted() ?: throw AssertionError("no screen started")
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A tap past the double-tap guard. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pulls a refresh layout down (refresh) or up (load more) by touch. */
    fun pull(layout: View, up: Boolean) {
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        val y = layout.height / 2f
        val d = if (up) -1 else 1
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 40,
                MotionEvent.ACTION_MOVE to 200, MotionEvent.ACTION_UP to 200)) {
            val e = MotionEvent.obtain(t, t, action, x, y + d * dy, 0)
            layout.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /** Waits a little for the toast [text] (shown from a posted task) and checks it is the latest. */
    fun assertToast(text: String) {
        runCatching { waitFor(3000) { lastToast() == text } }
        assertEquals(text, lastToast())
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The texts of the views with [id] under [root], in order. */
    fun texts(root: View, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.id == id && v.visibility == View.VISIBLE) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    fun RecyclerView.textAt(position: Int, id: Int): String? =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    fun RecyclerView.items(): List<Any?> = (adapter as BaseQuickAdapter<*, *>).data

    /** The first fragment of [type] anywhere in the activity. */
    fun <T : Fragment> FragmentActivity.fragment(type: Class<T>): T {
        fun find(fm: FragmentManager): Fragment? = fm.fragments.firstOrNull { type.isInstance(it) }
            ?: fm.fragments.firstNotNullOfOrNull { if (it.isAdded) find(it.childFragmentManager) else null }
        return type.cast(find(supportFragmentManager) ?: throw AssertionError("no ${type.simpleName}"))
    }

    /** The first view of [type] under this one. */
    fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }
}
