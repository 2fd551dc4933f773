/*
 * Tests the edit-profile screen against the stub server: editing each field through its dialog,
 * locking fields under review, the gender dialog's starting choice, and the avatar flow from
 * gallery upload to saving the shown picture to the album. openProfile waits until both the audit
 * and user beans are loaded, because the row clicks check them to decide whether a dialog opens.
 * The avatar screen is built from the intent the profile started, and its result is handed back by
 * answer, so the profile sees the new audit state.
 */
package com.mitara.pro.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.dialog.DialogEditGender
import com.mitara.pro.dialog.DialogEditIntro
import com.mitara.pro.dialog.DialogEditProfile
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.dialog.DialogPickerTime
import com.mitara.pro.presenter.UserInfoPresenter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import stubserver.OssServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Calendar

class EditProfileTest : MineAreaTest() {
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Rows read the audit and user beans when clicked, so waiting for both keeps a click from
     * acting on a profile that is not loaded.
     */
    private fun openProfile() = open(EditProfileActivity::class.java).also { a -> waitFor { a.userAuditBean != null && a.userInfoBean != null } }

    @Test
    fun editsEachFieldAndLocksFieldsUnderReview() {
        register("14714000201")
        val a = openProfile()
        assertEquals("用户0201", a.text(R.id.tv_nickname))

        a.click(R.id.rel_nickname)
        val nickname = dialog<DialogEditProfile>()
        // A one-character nickname is refused with the nickname filter toast; later() then passes
        // the click guard before the retry.
        nickname.findViewById<EditText>(R.id.et_content).setText("鱼")
        nickname.click(R.id.bt_confirm)
        assertTrue(string(R.string.input_nickname_filter) in toasts())
        later()
        nickname.findViewById<EditText>(R.id.et_content).setText("小鱼儿")
        nickname.click(R.id.bt_confirm)
        waitFor { "你修改的头像、昵称已提交审核，请耐心等待" in toasts() }

        a.click(R.id.rel_gender)
        val gender = dialog<DialogEditGender>()
        gender.findViewById<RadioButton>(R.id.rb_girl).isChecked = true
        later()
        gender.click(R.id.bt_confirm)
        assertEquals(string(R.string.girl), a.text(R.id.tv_gender))

        // the birthday picker starts at the latest date it allows: 18 years ago today
        a.click(R.id.rel_age)
        later()
        dialog<DialogPickerTime>().click(R.id.bt_confirm)
        assertEquals("18", a.text(R.id.tv_age))
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1; on day 5 of the third month of year Y the
        // expected birthday is (Y-18)-03-05.
        val birthday = String.format("%d-%02d-%02d", today[Calendar.YEAR] - 18, today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])

        a.click(R.id.rel_desc)
        val intro = dialog<DialogEditIntro>()
        intro.findViewById<EditText>(R.id.et_content).setText("喜欢旅行")
        later()
        intro.click(R.id.bt_confirm)
        waitFor { "你修改的自我介绍已提交审核，请耐心等待" in toasts() }

        // Waits until the server record shows all four edits.
        waitFor { me().let { it.nickname == "小鱼儿" && it.sex == 2 && it.birthDate == birthday && it.intro == "喜欢旅行" } }

        // a new visit reads the review states from the server: the fields stay locked, no dialog opens
        val again = openProfile()
        // Counts shown dialogs first, so the equality below proves that neither locked row opened
        // one.
        val dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        again.click(R.id.rel_nickname)
        again.click(R.id.rel_gender)
        assertTrue("你修改的昵称已提交审核，请耐心等待" in toasts())
        assertTrue(string(R.string.gender_tips) in toasts())
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun genderDialogStartsAtTheStoredGender() {
        val id = register("14714000203").userId!!
        // Stores gender 2 through the presenter and approves it, so the profile opens with 2
        // stored; confirming without a change must keep it.
        ask<Any> { UserInfoPresenter().user_info_update(null, null, null, 2, null, it) }
        ApiServer.approve(id)
        val a = openProfile()
        a.click(R.id.rel_gender)
        later()
        dialog<DialogEditGender>().click(R.id.bt_confirm)
        awaitRequests()
        assertEquals(2, me().sex)
        assertEquals(string(R.string.girl), a.text(R.id.tv_gender))
    }

    @Test
    fun avatarFromGalleryGoesToReviewAndSavesToAlbum() {
        val id = register("14714000202").userId!!
        val profile = openProfile()
        profile.click(R.id.rel_avatar)
        // The request is kept so the avatar screen's result can later be delivered to the profile.
        val request = started(EditAvatarActivity::class.java)
        val avatar = open(EditAvatarActivity::class.java, request)
        avatar.click(R.id.title_right_view)
        dialog<DialogMenuOption>().click(R.id.tv_menu2)
        val gallery = started(PictureSelectorActivity::class.java)
        val media = picture("avatar.png")
        // The gallery result goes to the avatar screen through the picker library's intent format,
        // as the real gallery would return it.
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        waitFor { avatar.isFinishing }
        assertTrue("你修改的头像已提交审核，请耐心等待" in toasts())

        val url = me().avatar!!
        // Uploads land under yl-testl followed by the user's id on the storage stub.
        assertTrue(url, url.startsWith("${OssServer.URL}/yl-testl/$id/"))
        // The bytes stored on the stub equal the picked file, so the upload sent the file
        // unchanged.
        assertArrayEquals(File(media.path).readBytes(), Files.readAllBytes(OssServer.folder().resolve(url.removePrefix("${OssServer.URL}/"))))
        // Delivers the avatar screen's result to the profile, whose audit bean then marks the
        // avatar as under review.
        answer(profile, request, avatar)
        assertEquals(1, profile.userAuditBean!!.auditAvatar)

        // under review: no new picture, but the shown one can be saved to the album
        val again = open(EditAvatarActivity::class.java,
            Intent(profile, EditAvatarActivity::class.java).putExtra("avatar", url).putExtra("auditAvatar", 1))
        // Glide waits for the view's size: let frames pass
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); again.findViewById<ImageView>(R.id.preview_image).drawable != null }
        again.click(R.id.title_right_view)
        dialog<DialogMenuOption>().click(R.id.tv_menu1)
        // Replacing the picture is refused with the review toast while the avatar is under review.
        assertTrue("你修改的头像已提交审核，请耐心等待" in toasts())
        again.click(R.id.title_right_view)
        dialog<DialogMenuOption>().click(R.id.tv_menu3)
        waitFor { "保存图片成功" in toasts() }
        // The last content-resolver insert shows where the picture went: the external images
        // table, under DCIM/Camera.
        val saved = shadowOf(again.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("DCIM/Camera", saved.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
    }
}
