package com.mitara.pro

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.presenter.UserInfoPresenter
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.io.File
import java.time.Duration
import java.util.Base64

/** Helpers of the mine-tab, wallet and settings tests: own accounts, screens as the app starts them, toasts. */
abstract class MineAreaTest : AppTest() {

    /** The answer of one of the app's requests (null on success without data); an ApiException fails. */
    fun <T> ask(call: (SimpleCallBack<T>) -> Unit): T? {
        var done = false
        var result: T? = null
        var error: ApiException? = null
        call(object : SimpleCallBack<T>() {
            override fun onSuccess(t: T) { result = t; done = true }
            override fun onError(e: ApiException) { error = e; done = true }
        })
        waitFor { done }
        error?.let { throw AssertionError("${it.code} ${it.message}") }
        return result
    }

    /** Lets answers already on their way arrive (requests the screen sent twice, say). */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        waitFor { System.currentTimeMillis() >= end }
    }

    /** A new anchor: registered, applied and approved, logged in again. */
    fun anchor(phone: String): Long {
        val id = register(phone).userId!!
        ask<Any> { UserInfoPresenter().upload_auth_audit_info("auth.png", "auth.mp4", it) }
        ApiServer.approve(id)
        login(phone)
        return id
    }

    /** The logged-in user as the server has it. */
    fun me(): UserInfoBean = ask<UserInfoBean> { UserInfoPresenter().query_user_center(it) }!!

    /** The last started screen of [type] (the app starts them through ActivityUtils / startActivityForResult). */
    fun started(type: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: throw AssertionError("${type.simpleName} was not started")
            if (intent.component?.className == type.name) return intent
        }
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Opens the screen of [type] that the app has just started. */
    fun <T : Activity> next(type: Class<T>): T = open(type, started(type))

    /** Hands [child]'s result back to [parent], which started it with [request]. */
    fun answer(parent: Activity, request: Intent, child: Activity) =
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
    }

    inline fun <reified T : Dialog> dialog(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /** What a web view's client is asked when its page follows a link to [url]. */
    fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Row [position] of a list, laid out at phone size. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A picture as the gallery or the camera hands it over: a 1 px PNG file. */
    fun picture(name: String): LocalMedia {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.writeBytes(Base64.getDecoder().decode(PNG))
        return LocalMedia().apply { path = file.absolutePath; mimeType = "image/png" }
    }

    /** The picker opened by forResult(listener) answers with [name]. */
    fun pick(name: String) = PictureSelectionConfig.listener.onResult(mutableListOf(picture(name)))

    /** Moves Robolectric's clock on, past FastClickUtil's half second. */
    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
