/*
 * Opens ProfileActivity and the screens reached from it for seeded and freshly made accounts. It
 * checks counts, menus, toasts and what ApiServer and OssServer stored. profile() waits for the
 * profile bean before any check. follow() goes through FollowPresenter when a test only needs a
 * follow in place. Report tests feed screenshots back as the picker's activity result, then read
 * ApiServer.reports() rows and the files in OssServer's folder. Upload tests call
 * OssService.sycPutMultipleFile directly: one runs beside a report's upload, one deletes a file
 * mid-batch while OssServer holds requests.
 */
package com.mitara.pro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.mitara.pro.activity.PicturePreviewActivity
import com.mitara.pro.activity.ReportActivity
import com.mitara.pro.activity.fragment.home.HomeFollowFragment
import com.mitara.pro.activity.fragment.home.HomeFragment
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.mine.BlackListActivity
import com.mitara.pro.activity.mine.FollowAndFansActivity
import com.mitara.pro.activity.mine.fragment.FansFragment
import com.mitara.pro.activity.mine.fragment.FollowFragment
import com.mitara.pro.activity.profile.GratuityListActivity
import com.mitara.pro.activity.profile.ProfileActivity
import com.mitara.pro.activity.profile.VideoListActivity
import com.mitara.pro.activity.profile.fragment.ProfileVideoFragments
import com.mitara.pro.bean.BlackBean
import com.mitara.pro.bean.ResourcesBean
import com.mitara.pro.enums.BucketEnum
import com.mitara.pro.presenter.FollowPresenter
import com.mitara.pro.upload.OssService
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.zhouyou.http.callback.ProgressDialogCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import stubserver.OssServer
import java.io.File
import java.nio.file.Files

/** Profiles and what a user does there: follow, lists, block, remark, report, gifts, media (jobs D1 to D6, D8, D9). */
class ProfileSocialTest : SocialAppTest() {

    /**
     * Starts the screen with the id extra and blocks until profileBean is loaded, so text checks
     * do not race the profile request.
     */
    private fun profile(userId: Long): ProfileActivity =
        start(ProfileActivity::class.java, "targetUserId" to userId).also { p -> waitFor { p.profileBean != null } }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Opens the title bar's menu dialog and taps the given item. dialog() is expected to return
     * the dialog just shown.
     */
    private fun menu(p: ProfileActivity, item: Int) {
        tap(p.findViewById(R.id.title_right_view))
        tap(dialog().findViewById(item))
    }

    /**
     * Only onSuccess is overridden, so a failed follow never sets done and the wait below is never
     * satisfied.
     */
    private fun follow(userId: Long) {
        var done = false
        FollowPresenter().add_follow(userId, object : ProgressDialogCallBack<Any>(null, false, false) {
            override fun onSuccess(t: Any?) { done = true }
        })
        waitFor { done }
    }

    private fun list(a: View): RecyclerView = a.findViewById(R.id.mRecyclerView)

    /**
     * Reports filed by this account: key "c" of each stored report row is compared with the
     * account's id.
     */
    private fun myReports(me: Account) = ApiServer.reports().filter { it["c"] == me.id }

    @Test
    fun profileShowsInfoPhotosVideosAndGifts() {
        register()
        val p = profile(10001L)
        assertEquals("小雪", text(p, R.id.tv_nickname))
        assertEquals("30钻/分钟", text(p, R.id.tv_videoNum))
        assertEquals("15钻/分钟", text(p, R.id.tv_voiceNum))
        assertEquals("1", text(p, R.id.tv_followNum))
        // A newly registered viewer sees layout_btn on this seeded profile. The banner's three
        // pictures are awaited separately from the bean.
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.layout_btn).visibility)
        waitFor { p.bannerImages.size == 3 }

        // The gift row becoming visible is used as the sign that the rest of the info has loaded
        // before its texts are read.
        waitFor { p.findViewById<View>(R.id.layout_gift).visibility == View.VISIBLE }
        assertEquals("性别：女", text(p, R.id.tv_gender))
        assertTrue(text(p, R.id.tv_city).startsWith("位置：杭州市 "))
        assertEquals("自我介绍：你好，我是小雪", text(p, R.id.tv_intro))
        assertTrue(texts(p.findViewById(R.id.mRvGift), R.id.tv_gift_name).isNotEmpty())
        assertEquals(listOf("资料", "视频"), texts(p.findViewById(R.id.slidingTabLayout), R.id.tv_tab_title))
    }

    @Test
    fun actionsNeedALoginAndAnotherUserOfTheOtherType() {
        // Without a login, the follow tap asks to log in, and confirming starts LoginActivity.
        val loggedOut = profile(10002L)
        tap(loggedOut.findViewById(R.id.iv_follow))
        tap(dialog().findViewById(R.id.bt_confirm))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)

        val me = register()
        // layout_btn is hidden both on user 20001's profile and on the user's own. Following
        // oneself is refused by toast.
        assertEquals(View.GONE, profile(20001L).findViewById<View>(R.id.layout_btn).visibility)
        val own = profile(me.id)
        assertEquals(View.GONE, own.findViewById<View>(R.id.layout_btn).visibility)
        tap(own.findViewById(R.id.iv_follow))
        assertToast("自己不能关注自己")

        // Account status 2 is set on the server and the user logs in again. The follow is refused
        // by toast, and both a reloaded attention state and the shown fan count stay unchanged.
        ApiServer.setAccountStatus(me.id, 2)
        login(me.phone)
        val frozen = profile(10002L)
        val fans = text(frozen, R.id.tv_fansNum)
        tap(frozen.findViewById(R.id.iv_follow))
        assertToast("你的账号已被冻结")
        assertEquals(0, profile(10002L).profileBean!!.attentionState)
        assertEquals(fans, text(frozen, R.id.tv_fansNum))
    }

    @Test
    fun followAndUnfollowFromTheProfile() {
        val star = anchor()
        register()
        val p = profile(star.id)
        // A new anchor starts with no fans. After the follow, the shown count and a reloaded
        // profile's attention state both change.
        assertEquals("0", text(p, R.id.tv_fansNum))
        tap(p.findViewById(R.id.iv_follow))
        assertToast("关注成功")
        assertEquals("1", text(p, R.id.tv_fansNum))
        assertEquals(1, profile(star.id).profileBean!!.attentionState)
        val main = start(MainActivity::class.java)
        val home = main.fragment(HomeFragment::class.java).requireView()
        waitFor { texts(home, R.id.tv_tab_title).size == 5 }
        // Page 1 of the home pager is the follow tab, which must list exactly the followed anchor.
        home.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        waitFor { texts(main.fragment(HomeFollowFragment::class.java).requireView(), R.id.tv_nickname) == listOf(star.nickname) }

        Thread.sleep(1100) // the heart takes one tap a second
        // Tapping again on a followed profile opens a menu whose first item unfollows. The count
        // drops back and a reloaded profile shows no attention.
        tap(p.findViewById(R.id.iv_follow))
        tap(dialog().findViewById(R.id.tv_menu1))
        assertToast("取消关注成功")
        assertEquals("0", text(p, R.id.tv_fansNum))
        assertEquals(0, profile(star.id).profileBean!!.attentionState)
    }

    /** Opens the profile, does [action] there and closes the screen at once; the requests left then come back. */
    private fun closedAfter(userId: Long, action: (ProfileActivity) -> Unit) {
        // Built with Robolectric directly so the test keeps the controller and can destroy the
        // screen itself.
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("targetUserId", userId)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup()
        waitFor { screen.get().profileBean != null }
        action(screen.get())
        // Destroying right after the tap leaves the request in flight. awaitRequests then lets its
        // answer arrive with the screen gone.
        screen.pause().stop().destroy()
        awaitRequests()
    }

    @Test
    fun closingTheProfileDropsTheFollowOrUnfollowInFlight() {
        val star = anchor()
        register()
        closedAfter(star.id) { it.findViewById<View>(R.id.iv_follow).performClick() }
        // No success toast may follow once the screen is gone.
        assertNotEquals("关注成功", lastToast())
        // Follows through the presenter so the second round has something to unfollow.
        follow(star.id)
        closedAfter(star.id) {
            it.findViewById<View>(R.id.iv_follow).performClick()
            dialog().findViewById<View>(R.id.tv_menu1).performClick()
        }
        assertNotEquals("取消关注成功", lastToast())
    }

    @Test
    fun followAndFansListsFollowBackOpenAndUnfollow() {
        val star = anchor()
        val fan = register()
        follow(star.id)
        login(star.phone)
        // currentItem 1 opens on the fans tab. The anchor is logged in now and must see the fan
        // there.
        val fans = start(FollowAndFansActivity::class.java, "currentItem" to 1)
        val fanRows = list(fans.fragment(FansFragment::class.java).requireView())
        waitFor { texts(fanRows, R.id.tv_name) == listOf(fan.nickname) }
        assertEquals(fans.getString(R.string.follow), fanRows.textAt(0, R.id.sp_follow))
        // Following back turns the row's button into the mutual label.
        tap(fanRows.row(0).findViewById(R.id.sp_follow))
        waitFor { fanRows.textAt(0, R.id.sp_follow) == fans.getString(R.string.each_follow_in) }

        login(fan.phone)
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.tv_tab_mine))
        tap(main.findViewById(R.id.layout_follow))
        // The follow list opened from the mine tab must already show the mutual label for the
        // anchor.
        val follows = started(FollowAndFansActivity::class.java)
        val rows = list(follows.fragment(FollowFragment::class.java).requireView())
        waitFor { texts(rows, R.id.tv_name) == listOf(star.nickname) }
        assertEquals(follows.getString(R.string.each_follow_in), rows.textAt(0, R.id.sp_follow))
        // The avatar opens the anchor's profile. The row's button then unfollows with no
        // confirmation, and a reloaded profile confirms it.
        tap(rows.row(0).findViewById(R.id.iv_img))
        assertEquals(star.id, started(ProfileActivity::class.java).intent.getLongExtra("targetUserId", 0))
        tap(rows.row(0).findViewById(R.id.sp_follow))
        waitFor { rows.textAt(0, R.id.sp_follow) == follows.getString(R.string.follow) }
        assertEquals(0, profile(star.id).profileBean!!.attentionState)
    }

    @Test
    fun blockAUserAndRemoveThemFromTheBlacklist() {
        register()
        // Menu item two blocks the user. The blacklist, reached from the mine tab, must then list
        // just that user.
        menu(profile(10003L), R.id.tv_menu2)
        assertToast("加入黑名单成功")

        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.tv_tab_mine))
        tap(main.findViewById(R.id.tv_blacklist))
        val black = started(BlackListActivity::class.java)
        waitFor { texts(list(black.window.decorView), R.id.tv_nickName) == listOf("Lily") }
        // Removal asks for confirmation first, and the list empties only after confirming.
        tap(list(black.window.decorView).row(0).findViewById(R.id.iv_delete))
        assertEquals("将此人从黑名单中移除", dialog().findViewById<TextView>(R.id.tv_tips).text.toString())
        tap(dialog().findViewById(R.id.bt_confirm))
        waitFor { list(black.window.decorView).items().isEmpty() }

        // Clears the toasts shown so far, because the same success text is expected again.
        ShadowToast.reset()
        menu(profile(10004L), R.id.tv_menu2)
        assertToast("加入黑名单成功")
        // A fresh BlackListActivity must load the new entry, read as BlackBean items.
        val again = start(BlackListActivity::class.java)
        waitFor { list(again.window.decorView).items().isNotEmpty() }
        assertEquals(listOf("糖糖"), list(again.window.decorView).items().map { (it as BlackBean).nickname })
    }

    @Test
    fun remarkAFollowedAnchor() {
        register()
        val p = profile(10004L)
        // Before any follow, the remark item tv_menu3 is hidden, and the dialog is closed with
        // cancel.
        tap(p.findViewById(R.id.title_right_view))
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.tv_menu3).visibility)
        tap(dialog().findViewById(R.id.tv_cancel))
        follow(10004L)

        val followed = profile(10004L)
        menu(followed, R.id.tv_menu3)
        val edit = dialog()
        // An empty remark is refused by toast. The padded text is saved trimmed and replaces the
        // nickname on the open screen and on a reloaded one, while the title keeps the nickname.
        tap(edit.findViewById(R.id.bt_confirm))
        assertToast("请输入主播备注")
        edit.findViewById<EditText>(R.id.et_content).setText(" 糖糖姐 ")
        tap(edit.findViewById(R.id.bt_confirm))
        assertToast("修改备注成功")
        assertEquals("糖糖姐", text(followed, R.id.tv_nickname))
        val again = profile(10004L)
        assertEquals("糖糖姐", text(again, R.id.tv_nickname))
        assertEquals("糖糖", text(again, R.id.title_name))
    }

    /**
     * Taps the first screenshot slot, chooses the menu's first item, and answers the request 188
     * with count temporary files. Each file's last byte is its index, so the contents differ.
     */
    private fun pickScreenshots(report: ReportActivity, count: Int): List<File> {
        tap(report.findViewById<RecyclerView>(R.id.mRecyclerViewImg).row(0))
        tap(dialog().findViewById(R.id.tv_menu1))
        val pick = shadowOf(report).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)
        val files = (1..count).map { File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, it.toByte())) } }
        val media = files.map { LocalMedia().apply { path = it.absolutePath; mimeType = "image/png" } }
        // The media list goes back through the activity's result path, with RESULT_OK.
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        return files
    }

    @Test
    fun reportAUserWithScreenshots() {
        val me = register()
        menu(profile(10002L), R.id.tv_menu1)
        val report = started(ReportActivity::class.java)
        // Row 0 of the reason list is chosen before the screenshots.
        tap(list(report.window.decorView).row(0))
        pickScreenshots(report, 3)
        assertEquals(3, report.findViewById<RecyclerView>(R.id.mRecyclerViewImg).adapter!!.itemCount)
        // another upload runs beside the report's
        var other: List<String>? = null
        // Three more files go to the avatar bucket at the same time. The report must still store
        // its own three keys, and the other batch must still succeed.
        val photos = (1..3).map { File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(9, it.toByte())) }.path }
        OssService.getInstance().sycPutMultipleFile(BucketEnum.AVATAR.key, photos, object : OssService.IOssMultipleCallBack {
            override fun progress(progress: Int) {}
            override fun success(objectKey: List<String>) { other = objectKey }
            override fun failure() {}
        })
        tap(report.findViewById(R.id.tv_report))
        // Waits up to 20 seconds for both uploads to finish and the report to be stored.
        waitFor(20_000) { myReports(me).isNotEmpty() && other != null }

        val stored = myReports(me).single()
        // The chosen reason is stored with a trailing comma. Key e holds the uploaded URLs joined
        // by ", ", each cut down to its object key after the host.
        assertEquals(1, stored["a"])
        assertEquals("色情低俗,", stored["b"])
        assertEquals(10002L, stored["d"])
        val keys = (stored["e"] as String).split(", ").map { it.substringAfter("service.example/") }
        assertEquals(3, keys.size)
        // Each key must resolve to a regular file inside one of the entries of OssServer's folder.
        for (key in keys) assertTrue(key, Files.list(OssServer.folder()).anyMatch { Files.isRegularFile(it.resolve(key)) })
        waitFor { report.isFinishing }
        assertToast("举报成功")
    }

    @Test
    fun anUploadBatchWithAFileGoneFailsAsAWhole() {
        register()
        // Two files with different contents.
        val files = (1..2).map { File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(8, it.toByte())) } }
        var failed: Boolean? = null
        OssServer.hold(true) // a slow network: the file that is there is stored last
        try {
            OssService.getInstance().sycPutMultipleFile(BucketEnum.AVATAR.key, files.map { it.path }, object : OssService.IOssMultipleCallBack {
                override fun progress(progress: Int) {}
                override fun success(objectKey: List<String>) { failed = false }
                override fun failure() { failed = true }
            })
            files[0].delete() // gone by the time it is uploaded
            // held() reaching 1 shows that one request is being held while the deleted file's
            // upload is tried.
            waitFor { OssServer.held() == 1 }
            Thread.sleep(3000) // the client has given up on the file that is gone
        } finally {
            OssServer.hold(false)
        }
        // failed stays null until a callback runs. It must end as failure, although one file was
        // stored.
        waitFor { failed != null }
        assertEquals(true, failed)
    }

    @Test
    fun aReportNeedsAReasonOrTextScreenshotsAndTenCharacters() {
        val me = register()
        val report = start(ReportActivity::class.java, "targetUserId" to 10002L)
        // The checks run in order: no reason or text, then no screenshot, then text too short.
        // Nothing is stored after the three refusals.
        tap(report.findViewById(R.id.tv_report))
        assertToast("请选择或输入举报内容")
        // Text with spaces counts as input but, once a screenshot exists, fails the length rule.
        report.findViewById<EditText>(R.id.et_content).setText("他 骗 人")
        tap(report.findViewById(R.id.tv_report))
        assertToast("请选择上传相关截图")
        pickScreenshots(report, 1)
        tap(report.findViewById(R.id.tv_report))
        assertToast("需多于10个汉字")
        assertEquals(listOf<Any>(), myReports(me))

        // Free text alone serves as the reason and is stored under b exactly as typed.
        report.findViewById<EditText>(R.id.et_content).setText("他一直在聊天里骗人要钱还辱骂我")
        tap(report.findViewById(R.id.tv_report))
        waitFor(20_000) { myReports(me).isNotEmpty() }
        assertEquals("他一直在聊天里骗人要钱还辱骂我", myReports(me).single()["b"])
    }

    @Test
    fun giftHistoryListsTheGiftsAnAnchorReceived() {
        val star = anchor()
        val fan = register()
        // A 10,000 balance pays for the five gifts sent here.
        ApiServer.setBalance(fan.id, 10_000)
        repeat(4) { gift(star.id) }
        val p = profile(star.id)
        // Four gifts fill the row without iv_more. A fifth makes it visible, and its tap opens the
        // full history.
        waitFor { texts(p.findViewById(R.id.mRvGift), R.id.tv_gift_name).size == 4 }
        assertEquals(View.GONE, p.findViewById<View>(R.id.iv_more).visibility)

        gift(star.id)
        val full = profile(star.id)
        waitFor { full.findViewById<View>(R.id.iv_more).visibility == View.VISIBLE }
        tap(full.findViewById(R.id.iv_more))
        val gifts = started(GratuityListActivity::class.java)
        // The history lists all five gifts, each with the same gift name.
        waitFor { texts(list(gifts.window.decorView), R.id.tv_gift_name).size == 5 }
        assertEquals(List(5) { "城堡" }, texts(list(gifts.window.decorView), R.id.tv_gift_name))
    }

    @Test
    fun albumPreviewAndVideoPlayer() {
        val p = profile(10001L)
        waitFor { p.bannerImages.size == 3 }
        // The first banner page opens the preview with the same image list. Moving to index 2
        // shows position 3 of 3.
        tap(p.findViewById<ConvenientBanner>(R.id.convenientBanner).find(ViewPager::class.java)!!.getChildAt(0))
        val preview = started(PicturePreviewActivity::class.java)
        assertEquals(p.bannerImages, preview.images)
        preview.viewPager.currentItem = 2
        assertEquals("3/3", text(preview, R.id.tv_number))

        // Page 1 is the video tab. Row 0 is awaited until its avatar is bound before it is tapped.
        p.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        val videos = list(p.fragment(ProfileVideoFragments::class.java).requireView())
        waitFor { videos.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_avatar) != null }
        tap(videos.row(0))
        val player = started(VideoListActivity::class.java)
        waitFor { player.findViewById<View>(R.id.rl_container).find(GSYBaseVideoPlayer::class.java) != null }
        val video = player.findViewById<View>(R.id.rl_container).find(GSYBaseVideoPlayer::class.java)!!
        // The player starts out playing, and each tap on likeview toggles between pause and play.
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, video.currentState)
        tap(player.findViewById(R.id.likeview))
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PAUSE, video.currentState)
        tap(player.findViewById(R.id.likeview))
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, video.currentState)
    }

    @Test
    fun videoPlayerWithoutAPositionPlaysTheFirstVideo() {
        // With no position extra, the player must still attach a video view for the only item in
        // the list.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoListActivity::class.java)
            .putParcelableArrayListExtra("list", arrayListOf(ResourcesBean(1, "video.mp4", 2)))
        val player = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        waitFor { player.findViewById<View>(R.id.rl_container).find(GSYBaseVideoPlayer::class.java) != null }
    }
}
