/*
 * Tests binding an ID card and a bank card from an anchor's wallet; each form is first sent with
 * one invalid field, and the test checks the toast before correcting it and binding. Both flows
 * start the form from the wallet, fill it with photos picked through the menu's gallery option,
 * then hand the form's result back to the wallet with answer and wait for the row to read as
 * added. The ID card test counts uploaded files on the storage stub to show both sides were
 * stored.
 */
package com.mitara.pro.activity.mine.bind

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mitara.pro.MineAreaTest
import com.mitara.pro.R
import com.mitara.pro.activity.mine.wallet.MyWalletActivity
import com.mitara.pro.adapter.BankListAdapter
import com.mitara.pro.dialog.DialogMenuOption
import com.mitara.pro.dialog.DialogPickerTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.ApiServer
import stubserver.OssServer
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date

/** H7: the anchor wallet's ID card and bank card, each with one harmless mistake first. */
class BindCardsTest : MineAreaTest() {

    /**
     * Turns the number into an anchor, opens the wallet and waits for the ID row's add label, so
     * the wallet has loaded before a row is tapped.
     */
    private fun anchorWallet(phone: String): MyWalletActivity {
        anchor(phone)
        MyWalletActivity.startActivity("我的收益")
        return next(MyWalletActivity::class.java).also { w -> waitFor { w.text(R.id.sb_sfz_bind) == "添加" } }
    }

    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps [id], picks "从手机相册选择" and the gallery answers with [name]. */
    private fun android.app.Activity.photo(id: Int, name: String) {
        Thread.sleep(850) // the picker ignores a second start within 800 ms
        click(id)
        dialog<DialogMenuOption>().click(R.id.tv_menu2)
        // The gallery answers with the named picture.
        pick(name)
    }

    @Test
    fun bindsIdCardWithBothPhotosUploaded() {
        val w = anchorWallet("14714000401")
        w.click(R.id.sb_sfz_bind)
        val request = started(BindCardActivity::class.java)
        val card = open(BindCardActivity::class.java, request)
        val uploads = OssServer.folder().resolve("yl-testl")
        // Counts regular files under yl-testl on the storage stub, and 0 before that folder
        // exists.
        fun uploaded() = if (Files.isDirectory(uploads)) Files.walk(uploads).use { all -> all.filter { Files.isRegularFile(it) }.count() } else 0L
        val before = uploaded()
        card.photo(R.id.iv_card_front, "front.png")
        card.photo(R.id.iv_card_back, "back.png")
        // A one-character name, refused at the first bind with the 2-15 character toast.
        card.type(R.id.et_nickname, "王")
        card.type(R.id.et_sfz_number, "330102199001011234")
        card.type(R.id.et_idAddress, "浙江省杭州市西湖区")
        card.click(R.id.tv_validity)
        dialog<DialogPickerTime>().click(R.id.bt_confirm)
        // The date picker starts at today, shown as yyyy.MM.dd.
        assertEquals(SimpleDateFormat("yyyy.MM.dd").format(Date()), card.text(R.id.tv_validity))

        card.click(R.id.sb_bind)
        assertTrue("请输入2-15位姓名" in toasts())
        card.type(R.id.et_nickname, "王小明")
        card.click(R.id.sb_bind)
        waitFor { card.isFinishing }
        assertTrue("绑定成功" in toasts())
        // Exactly two new files, one per side of the card.
        assertEquals(before + 2, uploaded()) // both photos

        answer(w, request, card)
        waitFor { w.text(R.id.sb_sfz_bind) == "已添加" }
        // Once bound, the ID row reads as added and cannot be tapped again.
        assertFalse(w.findViewById<android.view.View>(R.id.sb_sfz_bind).isEnabled)
    }

    @Test
    fun bindsBankCardFromTheBankList() {
        val w = anchorWallet("14714000402")
        w.click(R.id.sb_yhk_bind)
        val request = started(BindBankActivity::class.java)
        val bank = open(BindBankActivity::class.java, request)
        bank.photo(R.id.iv_yhk, "card.png")
        bank.type(R.id.et_nickname, "王小明")
        bank.type(R.id.et_sfz_number, "330102199001011234")

        bank.click(R.id.tv_bank_name)
        val pickBank = started(BankListActivity::class.java)
        val banks = open(BankListActivity::class.java, pickBank)
        val list = banks.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The stub lists six banks; row 1 is the one the next check expects in the form.
        waitFor { (list.adapter as BankListAdapter).data.size == 6 }
        list.row(1).performClick()
        answer(bank, pickBank, banks)
        assertEquals("中国建设银行", bank.text(R.id.tv_bank_name))

        // Twelve digits, refused at the first bind by the 16-19 digit rule; the 19-digit number
        // below passes.
        bank.type(R.id.et_bank_number, "622202123456")
        bank.type(R.id.et_phone_number, "14714000403")
        bank.click(R.id.tv_get_code)
        // The code the stub server sent is read back and typed in.
        waitFor { ApiServer.smsCode("14714000403") != null }
        bank.type(R.id.et_code, ApiServer.smsCode("14714000403")!!)
        bank.click(R.id.sb_bind)
        assertTrue("请输入16-19位银行卡号" in toasts())
        bank.type(R.id.et_bank_number, "6222021234567890123")
        bank.click(R.id.sb_bind)
        waitFor { bank.isFinishing }
        // The bank card state on the server becomes 1 once bound.
        assertEquals(1, me().yhkState)

        answer(w, request, bank)
        waitFor { w.text(R.id.sb_yhk_bind) == "已添加" }
    }
}
