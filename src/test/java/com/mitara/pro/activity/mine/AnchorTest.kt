/*
 * Drives the anchor features of the Mine tab under Robolectric, against stub API and storage
 * servers: the application wizard, the online and do-not-disturb choice, per-minute prices, and
 * the photo wall and show videos. Robolectric records started activities without launching them,
 * so each test captures the next started intent with started() and builds that screen itself,
 * forwarding results by hand. Server state is read back through api(), a direct POST that carries
 * the stored user id and session. Tests that need an approved anchor call newAnchor first, and
 * dialog steps call later() before confirming so the dialogs' click guard does not drop the tap.
 */
package com.mitara.pro.activity.mine

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.mitara.pro.AppTest
import com.mitara.pro.R
import com.mitara.pro.activity.Camera2Activity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.mine.anchor.AnchorVideoListActivity
import com.mitara.pro.activity.mine.anchor.AnchorVideoListModifyActivity
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.netty.NettyClient
import com.mitara.pro.tapAgain
import com.mitara.pro.utils.LoginUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import stubserver.OssServer
import top.defaults.view.DateTimePickerView

class AnchorTest : AppTest() {

    /**
     * Builds MainActivity, switches to the Mine tab and waits until the author row exists; it
     * returns the main activity, and every later lookup goes through it.
     */
    private fun mine(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { true }
        main.findViewById<View>(R.id.tv_tab_mine).performClick()
        waitFor { main.findViewById<View>(R.id.tv_author) != null }
        return main
    }

    /**
     * Sends a raw down/up pair at (1, 1) instead of calling performClick, which runs the click
     * listener even on a disabled view; with real touch events, a disabled view takes the events
     * without clicking.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitFor { true }
    }

    /**
     * Each row opens a new dialog, so callers fetch the latest one again at every step instead of
     * keeping a reference.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Passes the dialogs' fast-click guard (500 ms of the clock since the last accepted click). */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Writes a small file into the cache directory, with its own name as content, and returns its
     * path, so picker results point at a file that really exists.
     */
    private fun file(name: String): String =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(name) }.absolutePath

    @Test
    fun applyToBecomeAnAnchor() {
        val me = register("13713000001", null)
        val main = mine()
        // This click only records the start of the wizard; the next line builds the screen from
        // the captured intent.
        main.findViewById<View>(R.id.tv_author).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val apply = Robolectric.buildActivity(ApplyAuthorActivity::class.java, started()).setup().get()
        // Waits for any dialog shown while the wizard loads to close, so the first row click is
        // not swallowed.
        waitFor { !dialog().isShowing }

        // step 1: nickname, gender, age (a date under 18 is not let through), intro
        apply.findViewById<View>(R.id.rel_nickname).performClick()
        waitFor { dialog().isShowing }
        dialog().findViewById<EditText>(R.id.et_content).setText("主播七号")
        later()
        dialog().findViewById<View>(R.id.bt_confirm).performClick()
        apply.findViewById<View>(R.id.rel_gender).performClick()
        waitFor { dialog().findViewById<View>(R.id.rb_girl) != null }
        later()
        dialog().findViewById<View>(R.id.bt_confirm).performClick()
        apply.findViewById<View>(R.id.rel_age).performClick()
        waitFor { dialog().findViewById<View>(R.id.datePickerView) != null }
        val now = Calendar.getInstance()
        // Picks a date exactly 17 years before today; the asserted age of 18 shows the picker
        // keeps it from going under 18.
        dialog().findViewById<DateTimePickerView>(R.id.datePickerView)
            .setSelectedDate(GregorianCalendar(now[Calendar.YEAR] - 17, now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]))
        later()
        dialog().findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("18", apply.findViewById<TextView>(R.id.tv_age).text.toString())
        apply.findViewById<View>(R.id.rel_desc).performClick()
        // The nickname dialog also has et_content; the tv_tips check keeps a leftover dialog with
        // both views from matching, so the step waits for the intro dialog.
        waitFor { dialog().findViewById<View>(R.id.et_content) != null && dialog().findViewById<View>(R.id.tv_tips) == null }
        dialog().findViewById<EditText>(R.id.et_content).setText("喜欢唱歌")
        later()
        dialog().findViewById<View>(R.id.bt_confirm).performClick()
        // Each wizard step is the fragment at the same pager index, so page(i) reads step i's view
        // straight from mListFragment.
        val page = { i: Int -> apply.mListFragment[i].requireView() }
        val pager = apply.findViewById<ViewPager>(R.id.mViewPager)
        // Next enables only after all step-1 fields are set, so waiting on it confirms that the
        // four dialogs took effect.
        waitFor { page(0).findViewById<View>(R.id.sb_next).isEnabled }
        page(0).findViewById<View>(R.id.sb_next).performClick()
        waitFor { pager.currentItem == 1 }

        // step 2: a square photo from the gallery (the picker library hands its result to the listener)
        page(1).findViewById<View>(R.id.sb_take_photo).performClick()
        // Calls the picker library's static result listener directly with one image, standing in
        // for the gallery screen, which never runs here.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = file("portrait.jpg") }))
        page(1).findViewById<View>(R.id.sb_next).performClick()
        waitFor { pager.currentItem == 2 }

        // step 3: a video recorded on the camera screen, which hands it back
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        page(2).findViewById<View>(R.id.sb_take_video).performClick()
        // The camera was started for a result from the wizard, so the intent is taken from the
        // wizard's shadow, not the application's.
        val camera = started(apply)
        assertEquals(Camera2Activity::class.java.name, camera.component!!.className)
        val recorder = Robolectric.buildActivity(Camera2Activity::class.java, camera).setup().get()
        // Finds the record control by its visible text anywhere in the camera window and clicks
        // the first match.
        ArrayList<View>().also { recorder.window.decorView.findViewsWithText(it, "拍摄", View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
        // Robolectric does not route results back on its own, so the camera's result code and
        // intent are handed to the wizard here.
        shadowOf(apply).receiveResult(camera, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        waitFor { page(2).findViewById<View>(R.id.sb_next).isEnabled }
        page(2).findViewById<View>(R.id.sb_next).performClick()
        waitFor { pager.currentItem == 3 }

        // step 4: a tap on submit does nothing until the agreement is ticked
        val commit = page(3).findViewById<View>(R.id.sb_commit)
        // Goes through real touch dispatch, so the assertion shows that the disabled submit
        // neither enabled itself nor opened a dialog.
        tap(commit)
        assertFalse(commit.isEnabled || dialog().isShowing)
        page(3).findViewById<View>(R.id.tv_agreement).performClick()
        assertTrue(commit.isEnabled)
        commit.performClick()
        waitFor { apply.isFinishing }
        waitFor { lastToast() == "你的主播认证信息已经申请成功，请耐心等待" }

        // while the audit is pending the wizard stays closed
        app.clearNextStartedActivities()
        tapAgain(main.findViewById(R.id.tv_author))
        waitFor { lastToast() == "已提交申请，等待审核" }
        assertNull(app.nextStartedActivity)

        // approved: push type 6 switches the user to anchor, and Mine shows the anchor's controls
        ApiServer.approve(me.userId!!)
        // A push-received broadcast limited to the app's package, whose extra JSON carries type
        // "6" under key "a".
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, "{\"a\":\"6\"}"))
        waitFor { main.findViewById<View>(R.id.layout_author).visibility == View.VISIBLE }
        // User type 2 is what the switch stores; the withdrawable-diamonds label confirms that the
        // anchor layout was filled.
        assertEquals(2, PreferenceHelper.user_type())
        assertEquals("可提现钻石", main.findViewById<TextView>(R.id.tv_diamonds_msg).text.toString())
    }

    /** A POST to the stub API as the logged-in user (headers e and f), for what the server stored. */
    private fun api(path: String, body: String = "{}"): JsonElement {
        val c = URL("http://127.0.0.1:10000/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("e", PreferenceHelper.userId().toString())
        c.setRequestProperty("f", PreferenceHelper.session())
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject["data"]
    }

    /**
     * The user id goes in key "b"; the tests then read single keys such as "c", "i" and "j" off
     * the returned object.
     */
    private fun profile(id: Long) = api("u/user/profile/query_user_profile", "{\"b\":$id}").asJsonObject

    /** A new user whose application was approved, logged in as the app does (the socket too). */
    private fun newAnchor(phone: String): Long {
        val id = register(phone, null).userId!!
        api("u/opr/upload_auth_audit_info.do", "{\"a\":$id,\"b\":\"${OssServer.URL}/yl-portal/p$id.jpg\",\"c\":\"${OssServer.URL}/yl-show-video/v$id.mp4\"}")
        ApiServer.approve(id)
        return id
    }

    /**
     * Polls the shadow of the application, or of from when given, until a start is recorded;
     * nextStartedActivity removes it from the queue, so each call returns the next start.
     */
    private fun started(from: Activity? = null): Intent {
        var intent: Intent? = null
        waitFor { intent = (if (from == null) shadowOf(RuntimeEnvironment.getApplication()) else shadowOf(from)).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * findViewHolderForAdapterPosition gives null until that row is laid out, so the wait covers
     * lists still loading.
     */
    private fun item(list: RecyclerView, position: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun onlineAndDoNotDisturb() {
        val me = newAnchor("13713000002")
        // Drops and reopens the socket after approval, so the connection that the tab sees belongs
        // to an approved anchor.
        NettyClient.getInstance().disConnect()
        LoginUtils.joinAppLoginStartConnect()
        val main = mine()
        waitFor { main.findViewById<View>(R.id.radioGroup).visibility == View.VISIBLE }
        // Lets pending requests end, so the initial checked state comes from the loaded profile.
        awaitRequests()
        assertTrue(main.findViewById<RadioButton>(R.id.rb_2).isChecked)
        main.findViewById<View>(R.id.rb_1).performClick()
        // Choosing rb_1 is stored on the server as status 3 in key "c" and locally as online 3.
        waitFor { profile(me)["c"].asInt == 3 }
        assertEquals(3, PreferenceHelper.online())

        // the socket dropped: the server shows the anchor offline, and the heartbeat on the new connection reports do-not-disturb again
        NettyClient.getInstance().disConnect()
        waitFor { profile(me)["c"].asInt == 4 }
        LoginUtils.joinAppLoginStartConnect()
        waitFor { profile(me)["c"].asInt == 3 }

        // Choosing rb_2 gives 1 on both sides, which shows the local value follows the choice and
        // not only the server.
        main.findViewById<View>(R.id.rb_2).performClick()
        waitFor { profile(me)["c"].asInt == 1 }
        assertEquals(1, PreferenceHelper.online())
    }

    @Test
    fun pricesPerMinute() {
        val me = newAnchor("13713000003")
        val main = mine()
        waitFor { main.findViewById<View>(R.id.layout_author).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.tv_setting_price).performClick()
        val prices = Robolectric.buildActivity(SetPriceActivity::class.java, started()).setup().get()
        val pager = prices.findViewById<ViewPager>(R.id.mViewPager)
        // The price pages come from the LazyPagerAdapter, so getItem gives the fragment whose view
        // holds that tab's list.
        val page = { i: Int -> (pager.adapter as LazyPagerAdapter).getItem(i).requireView() }
        // Tab 0 stores its price in profile key "i" and tab 1 in key "j"; the same steps run on
        // both.
        for ((tab, key) in listOf(0 to "i", 1 to "j")) {
            pager.currentItem = tab
            val list = page(tab).findViewById<RecyclerView>(R.id.mRecyclerView)
            waitFor { (list.adapter?.itemCount ?: 0) == 5 }
            val confirm = page(tab).findViewById<View>(R.id.sb_confirm)
            // Confirm stays disabled until a row is picked, and row 0 starts marked as the current
            // price.
            assertFalse(confirm.isEnabled)
            assertEquals(View.VISIBLE, item(list, 0).findViewById<View>(R.id.tv_current).visibility)
            item(list, 2).performClick()
            assertTrue(confirm.isEnabled)
            // The row's diamond text is read before confirming, so it can be compared with the
            // string the server stored.
            val diamonds = item(list, 2).findViewById<TextView>(R.id.tv_diamond).text.toString()
            confirm.performClick()
            waitFor { lastToast() == "设置成功" }
            assertEquals(View.VISIBLE, item(list, 2).findViewById<View>(R.id.tv_current).visibility)
            assertEquals(diamonds, profile(me)[key].asString)
            // Clears toasts, so the next tab's wait for the same success text cannot pass on this
            // tab's toast.
            ShadowToast.reset()
        }
    }

    @Test
    fun pricesRefreshAnew() {
        newAnchor("13713000007")
        // Built without an intent, straight to the first price tab.
        val prices = Robolectric.buildActivity(SetPriceActivity::class.java).setup().get()
        val page = (prices.findViewById<ViewPager>(R.id.mViewPager).adapter as LazyPagerAdapter).getItem(0).requireView()
        val list = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { (list.adapter?.itemCount ?: 0) == 5 }
        val refresh = page.findViewById<View>(R.id.refreshLayout)
        // True while any shown view in the refresh layout carries the refreshing header text.
        val refreshing = { ArrayList<View>().also { refresh.findViewsWithText(it, "正在刷新...", View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown } }
        // A synthetic drag of 200 px down from the middle of the layout, every event stamped with
        // the same time; it then asserts that a refresh started.
        val pull = {
            val t = SystemClock.uptimeMillis()
            for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 40, MotionEvent.ACTION_MOVE to 200, MotionEvent.ACTION_UP to 200))
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, refresh.width / 2f, refresh.height / 2f + dy, 0))
            assertTrue(refreshing())
        }

        // the refreshed rows come unpicked: confirm has nothing to send
        item(list, 2).performClick()
        pull()
        waitFor { !refreshing() }
        assertFalse(page.findViewById<View>(R.id.sb_confirm).isEnabled)

        // a failed refresh ends too
        ApiServer.failNext("u/user/grade_price/list.do")
        pull()
        waitFor { lastToast() == "服务器错误" }
        assertFalse(refreshing())
    }

    @Test
    fun applicationFormKeepsTheProfile() {
        register("13713000008", null)
        val apply = Robolectric.buildActivity(ApplyAuthorActivity::class.java).setup().get()
        val nickname = apply.findViewById<TextView>(R.id.tv_nickname)
        // A new account's default nickname ends in the last four digits of its phone, here 0008.
        waitFor { nickname.text.toString() == "用户0008" }
        // Lets the profile requests end, so the dialog is filled from loaded data.
        awaitRequests()
        apply.findViewById<View>(R.id.rel_nickname).performClick()
        waitFor { dialog().isShowing }
        // The nickname dialog opens filled with the current nickname.
        assertEquals("用户0008", dialog().findViewById<EditText>(R.id.et_content).text.toString())
        dialog().findViewById<EditText>(R.id.et_content).setText("主播八号")
        later()
        dialog().findViewById<View>(R.id.bt_confirm).performClick()
        waitFor { nickname.text.toString() == "主播八号" }
    }

    /** Mine -> edit profile -> the photo wall (or the show videos): the list screen. */
    private fun media(row: Int): Activity {
        val main = mine()
        waitFor { main.findViewById<View>(R.id.layout_author).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.iv_edit).performClick()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, started()).setup().get()
        edit.findViewById<View>(row).performClick()
        return Robolectric.buildActivity(AnchorVideoListActivity::class.java, started()).setup().get()
    }

    /**
     * The button picks the mode of the modify screen: cover choice (tv_setting_topping) or
     * deletion (tv_update).
     */
    private fun modify(list: Activity, button: Int): Activity {
        list.findViewById<View>(button).performClick()
        return Robolectric.buildActivity(AnchorVideoListModifyActivity::class.java, started(list)).setup().get()
    }

    /**
     * Queries the signed-in user's images from the server, as a list of objects.
     */
    private fun images() = api("u/user/image/query_images.do").asJsonArray.map { it.asJsonObject }

    @Test
    fun photoWall() {
        val me = newAnchor("13713000004")
        val wall = media(R.id.rel_photo)
        val grid = wall.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Two cells: the portrait that newAnchor uploaded and the cell for adding.
        waitFor { grid.adapter!!.itemCount == 2 }

        // add two photos from the gallery
        item(grid, 0).performClick()
        dialog().findViewById<View>(R.id.tv_menu2).performClick()
        // The picker is set to allow up to 8 photos per pick.
        assertEquals(8, PictureSelectionConfig.getInstance().maxSelectNum)
        shadowOf(wall).receiveResult(started(wall), Activity.RESULT_OK, PictureSelector.putIntentResult(
            arrayListOf(LocalMedia().apply { path = file("wall1.jpg") }, LocalMedia().apply { path = file("wall2.jpg") })))
        waitFor { grid.adapter!!.itemCount == 4 }
        // Key "c" reads 2 for the existing portrait and 1 for each new photo.
        assertEquals(listOf(2, 1, 1), images().map { it["c"].asInt })

        // a photo under review can't be the cover
        var cover = modify(wall, R.id.tv_setting_topping)
        // Row 2 is a new photo still under review, so the toast refuses it and key "d" is
        // unchanged.
        item(cover.findViewById(R.id.mRecyclerView), 2).performClick()
        cover.findViewById<View>(R.id.sb_confirm).performClick()
        assertEquals("审核中的图片不让设置封面", lastToast())
        assertEquals(listOf(1, 0, 0), images().map { it["d"].asInt })

        // once passed it can
        ApiServer.approve(me)
        val again = Robolectric.buildActivity(AnchorVideoListActivity::class.java, wall.intent).setup().get()
        waitFor { again.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 4 }
        cover = modify(again, R.id.tv_setting_topping)
        item(cover.findViewById(R.id.mRecyclerView), 2).performClick()
        cover.findViewById<View>(R.id.sb_confirm).performClick()
        waitFor { cover.isFinishing }
        // The cover now moves to the third image: "d" goes from 1, 0, 0 to 0, 0, 1.
        assertEquals(listOf(0, 0, 1), images().map { it["d"].asInt })

        // delete two
        val last = Robolectric.buildActivity(AnchorVideoListActivity::class.java, wall.intent).setup().get()
        waitFor { last.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 4 }
        val delete = modify(last, R.id.tv_update)
        val chosen = delete.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Two of the three images are picked, leaving one in the screen's list and one on the
        // server.
        item(chosen, 0).performClick()
        item(chosen, 1).performClick()
        delete.findViewById<View>(R.id.sb_confirm).performClick()
        waitFor { lastToast() == "删除成功" }
        assertEquals(1, chosen.adapter!!.itemCount)
        assertEquals(1, images().size)
    }

    @Test
    fun showVideos() {
        val me = newAnchor("13713000005")
        val videos = media(R.id.rel_video)
        val grid = videos.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Starts with two cells: newAnchor's show video and the add cell.
        waitFor { grid.adapter!!.itemCount == 2 }

        // record one: the picker library hands the recording to the listener
        item(grid, 0).performClick()
        dialog().findViewById<View>(R.id.tv_menu1).performClick()
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = file("show.mp4") }))
        waitFor { grid.adapter!!.itemCount == 3 }
        // After one recording the server holds two videos, newAnchor's and the new one.
        assertEquals(2, api("u/user/video/query_user_video.do").asJsonArray.size())

        val delete = modify(videos, R.id.tv_update)
        item(delete.findViewById(R.id.mRecyclerView), 1).performClick()
        delete.findViewById<View>(R.id.sb_confirm).performClick()
        waitFor { lastToast() == "删除成功" }
        assertEquals(1, api("u/user/video/query_user_video.do").asJsonArray.size())
    }

    @Test
    fun completeProfileStartsAtPhotoStep() {
        login("13900000003")
        mine().findViewById<View>(R.id.tv_author).performClick()
        val apply = Robolectric.buildActivity(ApplyAuthorActivity::class.java, started()).setup().get()
        // Logs in an existing number instead of registering, and the wizard opens on page 1, the
        // photo step.
        waitFor { apply.findViewById<ViewPager>(R.id.mViewPager).currentItem == 1 }
    }

    @Test
    fun fullPhotoWallOffersNoAdd() {
        newAnchor("13713000006")
        // Inserts eight photos in one batch besides the portrait from newAnchor, nine in all.
        api("u/opr/image/insert_batch.do", "{\"b\":[" + (1..8).joinToString(",") { "\"${OssServer.URL}/yl-portal/w$it.jpg\"" } + "]}")
        val grid = media(R.id.rel_photo).findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits for any cell and then asserts exactly nine, one per photo: a full wall shows no
        // add cell, while photoWall shows one add cell next to its single photo.
        waitFor { grid.adapter!!.itemCount > 0 }
        assertEquals(9, grid.adapter!!.itemCount)
    }
}
