/*
 * Robolectric tests of the wallet screen, driven through its real views against ApiServer accounts
 * whose balances and states each test sets first. The recharge and direct Alipay payment tests
 * check that cancelled or unpaid attempts leave the balance alone, comparing the shown number with
 * the server's afterwards. The anchor tests open the same screen with the income title, fund it
 * with a ten-diamond gift from a second new user, then bind, withdraw and unbind, or find
 * withdrawal refused while frozen. The last test follows the bill list into one bill's details.
 */
package com.mitara.pro.activity.mine.wallet

import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.adapter.BillListAdapter
import com.mitara.pro.bean.SendGratuityBean
import com.mitara.pro.dialog.DialogUnBindAilpay
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.pay.PayUtils
import com.mitara.pro.presenter.GratuityPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

class WalletTest : MineAreaTest() {

    /**
     * Starts the wallet with the given title and returns the activity that start produced; the
     * tests pass null for a user's own wallet and the income title when logged in as an anchor.
     */
    private fun wallet(title: String?): MyWalletActivity {
        MyWalletActivity.startActivity(title)
        return next(MyWalletActivity::class.java)
    }

    private fun MyWalletActivity.list() = findViewById<RecyclerView>(R.id.mRecyclerView)

    /** A new user of [phone] sends the anchor [to] a rose (10 diamonds). */
    private fun giftFrom(phone: String, to: Long) {
        // The new sender gets 100 diamonds so the 10-diamond gift can be paid, and the anchor
        // tests later read that gift as 10 withdrawable diamonds.
        ApiServer.setBalance(register(phone).userId!!, 100)
        ask<SendGratuityBean> { GratuityPresenter().gratuity("$to", null, 1, 1, 1, it) }
    }

    @Test
    fun rechargeOpensPayPageWhichPaysNothing() {
        val id = register("14714000301").userId!!
        ApiServer.setBalance(id, 100)
        val w = wallet(null)
        // Both the balance and all six recharge rows must be bound before row 1 is clicked;
        // clicking earlier would hit an empty list.
        waitFor { w.text(R.id.tv_diamonds) == "100" && w.list().adapter!!.itemCount == 6 }
        assertEquals("我的钱包", w.text(R.id.title_name))
        w.list().row(1).performClick()
        w.click(R.id.sb_alipay_recharge)
        val request = started(WebViewActivity::class.java)
        // The URL must match character for character, including the current session in f, so any
        // change to a query parameter or to their order fails here.
        val url = "${BaseUrl.getPayUri()}?a=$id&b=2&c=1.0.4&d=1&e=com.mitara.pro&f=${PreferenceHelper.session()}"
        assertEquals(url, request.getStringExtra("url"))
        val page = open(WebViewActivity::class.java, request)
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        // meanwhile 10 diamonds are spent elsewhere; the page comes back to the pay URL without a payment
        ApiServer.setBalance(id, 90)
        // Handing the page a link back to the pay URI with state=cancel is what makes it finish;
        // the wallet must then show 90, so it reloads the balance from the server instead of
        // keeping the 100 it showed.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link("${BaseUrl.getPayUri()}?a=$id&state=cancel"))
        assertTrue(page.isFinishing)
        answer(w, request, page)
        waitFor { w.text(R.id.tv_diamonds) == "90" }
        assertEquals(90, me().payBalance)
    }

    @Test
    fun directAlipayPaymentAnswersUnpaid() {
        val id = register("14714000302").userId!!
        ApiServer.setBalance(id, 100)
        val w = wallet(null)
        waitFor { w.text(R.id.tv_diamonds) == "100" }
        // No PayTask answer is queued yet, so this attempt ends with the cancel toast and the
        // server balance stays at 100.
        PayUtils.query_alipay_sign(w, w.mProgressDialog, 2)
        waitFor { "支付取消" in toasts() }
        assertEquals(100, me().payBalance)
        // only a result of 9000 counts as paid
        PayTask.answerNext(mapOf("resultStatus" to "9000", "result" to "{}"))
        // The same call after queueing a 9000 answer; only the success toast is checked, not the
        // balance.
        PayUtils.query_alipay_sign(w, w.mProgressDialog, 2)
        waitFor { "支付成功" in toasts() }
    }

    @Test
    fun anchorBindsAlipayWithdrawsAndUnbinds() {
        val id = anchor("14714000311")
        giftFrom("14714000312", id)
        // The gift was sent while the newly registered sender was the current user, so the anchor
        // logs back in before opening the wallet.
        login("14714000311")
        val w = wallet("我的收益")
        waitFor { w.text(R.id.tv_anchor_diamonds) == "可提现钻石：10" }
        assertEquals("我的收益", w.text(R.id.title_name))
        assertEquals("绑定", w.text(R.id.sb_alipay))
        assertEquals("提现", w.text(R.id.sb_alipay_recharge))

        // Alipay answers unauthorised
        w.click(R.id.sb_alipay)
        waitFor { "授权失败" in toasts() }
        // After the first click is refused, a 9000 answer carrying an auth code lets the second
        // click bind; the button label flips and the server records zfbState 1.
        AuthTask.answerNext(mapOf("resultStatus" to "9000", "result" to "success=true&auth_code=AC14&result_code=200"))
        w.click(R.id.sb_alipay)
        waitFor { w.text(R.id.sb_alipay) == "解绑" }
        assertEquals(1, me().zfbState)

        // The withdrawal takes all 10 diamonds: the success toast and the label dropping to 0 are
        // awaited together.
        w.click(R.id.sb_alipay_recharge)
        waitFor { "提现成功，请等待审核" in toasts() && w.text(R.id.tv_anchor_diamonds) == "可提现钻石：0" }

        w.click(R.id.sb_alipay)
        // Unbinding goes through a dialog that needs the SMS code the server issued for the
        // anchor's phone, so the test waits until that code exists before typing it.
        val unbind = dialog<DialogUnBindAilpay>()
        unbind.click(R.id.tv_get_code)
        waitFor { ApiServer.smsCode("14714000311") != null }
        unbind.findViewById<EditText>(R.id.et_code).setText(ApiServer.smsCode("14714000311"))
        unbind.click(R.id.bt_confirm)
        waitFor { w.text(R.id.sb_alipay) == "绑定" }
        assertEquals(0, me().zfbState)
    }

    @Test
    fun frozenAnchorCannotWithdraw() {
        val id = anchor("14714000321")
        giftFrom("14714000322", id)
        // Status 2 is set on the server before login, so the frozen state is in place when the
        // anchor's session starts.
        ApiServer.setAccountStatus(id, 2)
        login("14714000321")
        val w = wallet("我的收益")
        waitFor { w.text(R.id.tv_anchor_diamonds) == "可提现钻石：10" }
        w.click(R.id.sb_alipay_recharge)
        // The refusal toast is checked at once, without waiting; settle() then lets pending work
        // finish, so an income balance still at 10 shows that no withdrawal request went through.
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.tip_account_frozen) in toasts())
        settle()
        assertEquals(10, me().incomeBalance)
    }

    @Test
    fun billListShowsTheGiftAndItsDetails() {
        val anchor = anchor("14714000331")
        giftFrom("14714000332", anchor)
        val w = wallet(null)
        // The current user here is the gift sender, registered last in giftFrom, so the only bill
        // is the 10-diamond expense.
        w.click(R.id.title_text_right)
        val bills = next(BillListActivity::class.java)
        val list = bills.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { (list.adapter as BillListAdapter).data.size == 1 }
        val row = list.row(0)
        assertEquals("视频打赏支出", row.findViewById<android.widget.TextView>(R.id.stv_title).text)
        assertEquals("-10钻", row.findViewById<android.widget.TextView>(R.id.tv_money).text)

        row.performClick()
        val details = next(BillDetailsActivity::class.java)
        // The title names the receiving anchor, whose phone ends in 0331, not the viewer whose
        // phone ends in 0332.
        assertEquals("用户0331", details.text(R.id.tv_title))
        assertEquals("视频打赏支出", details.text(R.id.tv_transaction_type))
        assertEquals("-10钻", details.text(R.id.tv_diamond))
        // Only the prefix of the bill number is fixed; the rest varies from run to run.
        assertTrue(details.text(R.id.tv_bill_number).startsWith("B"))
    }

}
