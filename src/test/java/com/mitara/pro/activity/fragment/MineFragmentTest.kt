/*
 * Checks the mine tab of the main screen for a plain user, an anchor and a frozen account.
 * Accounts are registered first, with balances or statuses set on the stub API server. mineTab
 * opens the main screen, switches to the mine tab and waits until the nickname is filled in, so
 * every assertion reads views that the server's data has already reached.
 */
package com.mitara.pro.activity.fragment

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.mine.EditProfileActivity
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubserver.ApiServer

class MineFragmentTest : MineAreaTest() {

    /** The mine tab of the main screen, once it shows the user's nickname. */
    private fun mineTab(): View {
        val main = open(MainActivity::class.java)
        // The mine tab is a child fragment of MainFragment, so it is looked up through that
        // fragment's childFragmentManager.
        waitFor { main.supportFragmentManager.fragments.any { it is MainFragment } }
        main.findViewById<View>(R.id.tv_tab_mine).performClick()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>()[0]
            .childFragmentManager.fragments.filterIsInstance<MineFragment>()[0]
        // An empty nickname means the user data has not arrived yet. settle then lets the
        // remaining work finish.
        waitFor { tab.view?.findViewById<TextView>(R.id.tv_nickname)?.text?.isNotEmpty() == true }
        settle()
        return tab.requireView()
    }

    /**
     * Reads the text of a TextView found under this view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun userSeesPayBalanceAndOpensWalletAndProfile() {
        val id = register("14714000101").userId!!
        // The balance is set before the tab opens, so the first load shows 300.
        ApiServer.setBalance(id, 300)
        val tab = mineTab()
        // The expected nickname ends in 0101, the last four digits of the registered phone.
        assertEquals("用户0101", tab.text(R.id.tv_nickname))
        assertEquals("钻石", tab.text(R.id.tv_diamonds_msg))
        assertEquals("300", tab.text(R.id.tv_diamondsNum))
        assertEquals("0", tab.text(R.id.tv_interestNum))
        // A user who is not an anchor gets no status radio group, while tv_author is visible.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.radioGroup).visibility)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_author).visibility)

        tab.findViewById<View>(R.id.layout_diamonds).performClick()
        // The wallet screen must be started with the title extra set.
        assertEquals("我的钱包", started(MyWalletActivity::class.java).getStringExtra("title"))
        tab.findViewById<View>(R.id.iv_edit).performClick()
        started(EditProfileActivity::class.java)
    }

    @Test
    fun anchorSeesIncomeAndStatus() {
        anchor("14714000102")
        val tab = mineTab()
        assertEquals("可提现钻石", tab.text(R.id.tv_diamonds_msg))
        // An anchor sees the status radio group, and tv_my_wallet is hidden.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.radioGroup).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_my_wallet).visibility)
        // the server's status 1 (idle) checks "online" without sending it back
        assertTrue(tab.findViewById<RadioButton>(R.id.rb_2).isChecked)
        assertEquals(1, me().status)
    }

    @Test
    fun frozenAccountCannotEditProfile() {
        val id = register("14714000103").userId!!
        // Status 2 is set before logging in again, so the new session carries it.
        ApiServer.setAccountStatus(id, 2)
        login("14714000103")
        val tab = mineTab()
        tab.findViewById<View>(R.id.iv_edit).performClick()
        // The frozen account gets the frozen tip as a toast. runCatching records that no edit
        // screen was started.
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.tip_account_frozen) in toasts())
        assertFalse(runCatching { started(EditProfileActivity::class.java) }.isSuccess)
    }
}
