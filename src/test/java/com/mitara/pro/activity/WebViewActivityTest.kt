/*
 * Checks how WebViewActivity's WebViewClient routes the URLs its page follows: false from
 * shouldOverrideUrlLoading lets the WebView load the link itself, and true means the activity
 * handled or dropped it. The page is opened through the activity's own static starter and then
 * built from the queued intent by next(). After each link the shadow application shows whether any
 * screen was started.
 */
package com.mitara.pro.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.dialog.DialogComm2
import com.mitara.pro.http.BaseUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** I4: what the web view does with the links its pages follow. */
class WebViewActivityTest : MineAreaTest() {


    @Test
    fun handlesAlipayPayReturnWebAndOtherSchemes() {
        // startActivity only queues the intent; next() builds the activity from it, so the title
        // and URL checks see what the starter passed.
        WebViewActivity.startActivity("常见问题", BaseUrl.h5_cjwt)
        val page = next(WebViewActivity::class.java)
        assertEquals("常见问题", page.text(R.id.title_name))
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(BaseUrl.h5_cjwt, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        val client = shadowOf(web).webViewClient
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // web links load in place; unknown schemes are dropped
        assertFalse(client.shouldOverrideUrlLoading(web, link("https://h5.service.example/chat/html/userProtocol.html")))
        // No activity resolves this scheme, so the link is consumed and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, link("weixin://wap/pay?prepayid=1")))
        assertNull(app.nextStartedActivity)

        // Alipay links without the Alipay app: a prompt
        val pay = "alipays://platformapi/startApp?appId=20000067&url=x"
        // The first pay link comes before any resolver is registered, so the package manager finds
        // no handler and DialogComm2 is shown. The last shown dialog of that type is the one read.
        assertTrue(client.shouldOverrideUrlLoading(web, link(pay)))
        assertEquals("未检测到支付客户端，请安装后重试。",
            ShadowDialog.getShownDialogs().filterIsInstance<DialogComm2>().last().findViewById<android.widget.TextView>(R.id.tv_tips).text)
        assertNull(app.nextStartedActivity)

        // with the Alipay app: handed to it
        val alipay = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Launcher" } }
        // Registering a ResolveInfo for a VIEW intent on the alipays scheme lets the package
        // manager resolve the pay link. The started intent then carries the full pay URL, query
        // included.
        shadowOf(page.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay)
        assertTrue(client.shouldOverrideUrlLoading(web, link(pay)))
        assertEquals(Uri.parse(pay), app.nextStartedActivity.data)

        // the pay URL again: the page closes with result 200
        assertTrue(client.shouldOverrideUrlLoading(web, link(BaseUrl.getPayUri() + "?a=1")))
        assertEquals(200, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }
}
