/*
 * Tests the settings screens: the agreement and help pages, clearing the cache, the phone guides
 * for message alerts, the version check and forced update download, closing the account and
 * logging out. page() takes the next started WebViewActivity and returns its title and URL extras,
 * so each row is checked by the page it would open. The version test changes the stub's latest
 * version and puts it back in a finally block, so later tests see version 1.0.4 again.
 */
package com.mitara.pro.activity.mine

import android.app.AlertDialog
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.activity.login.LoginActivity
import com.mitara.pro.dialog.DialogComm
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.http.BaseUrl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.ApiServer
import stubserver.OssServer
import java.io.File
import java.nio.file.Files

class SettingTest : MineAreaTest() {

    /**
     * Takes the next WebViewActivity start and pairs its title and url extras for one equality
     * check.
     */
    private fun page(): Pair<String?, String?> = started(WebViewActivity::class.java).run { getStringExtra("title") to getStringExtra("url") }

    @Test
    fun opensAgreementPagesAndClearsCache() {
        register("14714000501")
        // 4096 bytes under the cache directory, so the shown cache size is not 0MB until it is
        // cleared.
        val junk = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "http/response").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(4096))
        }
        val s = open(SettingActivity::class.java)
        assertEquals("当前版本v1.0.4", s.text(R.id.tv_version))
        assertNotEquals("0MB", s.text(R.id.tv_cache))

        s.click(R.id.layout_yhxy)
        assertEquals("用户协议" to BaseUrl.h5_yhxy, page())
        s.click(R.id.layout_ysxy)
        assertEquals("隐私协议" to BaseUrl.h5_agreement, page())
        s.click(R.id.layout_cjwt)
        assertEquals("常见问题" to BaseUrl.h5_cjwt, page())

        s.click(R.id.tv_cache)
        assertFalse(junk.exists())
        assertEquals("0MB", s.text(R.id.tv_cache))
        assertTrue("清除成功" in toasts())
    }

    @Test
    fun messageAlertRowsOpenEachPhoneGuide() {
        val s = open(MessageAlertActivity::class.java)
        // The list index becomes the typeId query value, from 0 for the first row to 5 for the
        // last.
        listOf(R.id.tv_meizu, R.id.tv_xiaomi, R.id.tv_vivo, R.id.tv_oppo, R.id.tv_huawei, R.id.tv_other).forEachIndexed { i, row ->
            s.click(row)
            assertEquals("手机设置" to "${BaseUrl.h5_xxtx}?typeId=$i", page())
        }
    }

    @Test
    fun versionCheckSaysUpToDateThenOffersTheUpdate() {
        register("14714000502")
        val s = open(SettingActivity::class.java)
        s.click(R.id.layout_check_version)
        waitFor { "当前已是最新版本" in toasts() }

        val apk = OssServer.folder().resolve("yl-testl/syc-1.0.5.apk")
        Files.createDirectories(apk.parent)
        // A 3000-byte file with a repeating pattern, so the downloaded copy can be compared byte
        // for byte.
        Files.write(apk, ByteArray(3000) { (it % 7).toByte() })
        ApiServer.setLatestVersion(6, "1.0.5", "${OssServer.URL}/yl-testl/syc-1.0.5.apk", "修复已知问题", 1)
        try {
            Thread.sleep(1100) // the row takes one tap a second
            s.click(R.id.layout_check_version)
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val offer = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("发现新版本1.0.5", shadowOf(offer).title)
            assertEquals("修复已知问题", shadowOf(offer).message)
            assertFalse(shadowOf(offer).isCancelable) // updateMethod 1 forces the upgrade
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The download is expected in the external cache directory, or the internal one when
            // there is none, named syc.apk.
            val saved = File(s.externalCacheDir ?: s.cacheDir, "syc.apk")
            // The positive button's text turns to the download-complete label when the file is
            // written.
            waitFor { offer.getButton(AlertDialog.BUTTON_POSITIVE).text == "下载完成" }
            assertArrayEquals(Files.readAllBytes(apk), saved.readBytes())
        } finally {
            // Restores version 5 with update method 0, so other tests get the up-to-date answer.
            ApiServer.setLatestVersion(5, "1.0.4", "${OssServer.URL}/yl-testl/syc.apk", "当前版本", 0)
        }
    }

    @Test
    fun cancelAccountClosesItAndLogsOut() {
        register("14714000503")
        val s = open(SettingActivity::class.java)
        s.click(R.id.layout_written_off)
        val confirm = dialog<DialogComm>()
        assertEquals(s.getString(R.string.logout_tip), confirm.findViewById<android.widget.TextView>(R.id.tv_tips).text)
        confirm.click(R.id.bt_confirm)
        // the logout runs on the HTTP thread (the closed session answers 401): wait for its login screen and
        // for the screens it then closes
        waitFor { runCatching { started(LoginActivity::class.java) }.isSuccess }
        assertTrue(!PreferenceHelper.isLogin())
        waitFor { s.isFinishing }
        // the account is gone: its phone number no longer logs in
        val refused = runCatching { login("14714000503") }.exceptionOrNull()
        assertTrue(refused?.message, refused?.message?.contains("20003") == true)
    }

    @Test
    fun logOutSetsOfflineAndOpensLogin() {
        val id = register("14714000504").userId!!
        val s = open(SettingActivity::class.java)
        s.click(R.id.sb_exit)
        waitFor { !PreferenceHelper.isLogin() }
        started(LoginActivity::class.java)
        assertTrue(s.isFinishing)
        // After logout the server shows status 4 for the user.
        assertEquals(4, profileOf(id).status)
    }
}
