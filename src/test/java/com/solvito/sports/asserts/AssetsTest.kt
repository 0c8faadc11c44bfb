/*
 * Job tests of the Assets tab and the coin screens it opens, each run by a signed-in user against
 * the test server. A test seeds balances or nodes with server.credit, call and buyNode, opens the
 * tab with openAssets, and reaches a coin screen through menu, which builds whatever the app
 * started last. It drives that screen with click, type and password, then checks the shown texts
 * and the balances the server holds. Replies arrive asynchronously, so reads go through waitFor,
 * and toastOf clears earlier toasts so the text it returns belongs to its own action.
 */
package com.solvito.sports.asserts

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.ui.asserts.invest.CoinBuyAct
import com.solvito.sports.ui.asserts.invest.CoinQuickTransferAct
import com.solvito.sports.ui.asserts.invest.CoinTransferAct
import com.solvito.sports.ui.asserts.invest.CoinWithdrawAct
import com.solvito.sports.util.FileUtil
import com.solvito.sports.util.to2point
import com.solvito.sports.util.to4point
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class AssetsTest : AssetScreens() {
    /**
     * Runs after each test, so a scheduler handler set by one test, such as the TestScheduler of
     * the exchange test, does not reach the next test.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun overviewClaimsProfitAndOffersMenusPerCoin() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        server.credit(me, "SAS", "1")
        // Of the 1000 USDT, 500 go into a type 100 node, which leaves the 500 USDT the tab shows;
        // two days of that node give the 0.40 that can be claimed.
        buyNode(100, 500)
        server.advance(2 * day)
        val v = openAssets().requireView()
        waitFor("figures") { v.text(R.id.tv_num_can_get) == "0.40" }
        // The 0.02 to destroy is 5% of the 0.40 claim, and the SAS balance later drops from 1 to
        // 0.98 by that amount.
        assertEquals(listOf("500.0000", "≈ $500.0000", "0.02"), listOf(v.text(R.id.tv_num_usdt), v.text(R.id.tv_num_sc), v.text(R.id.tv_num_need_destroy)))
        // The coin rows go SC, SAS, USDT, then the chain coin at index 3, so child 2 is USDT.
        val usdt = v.findViewById<View>(R.id.rv)!!.rows().getChildAt(2)
        assertEquals(listOf("USDT", "500.0000", "≈ $500.0000"), listOf(usdt.text(R.id.tv_name), usdt.text(R.id.tv_num_all), usdt.text(R.id.tv_num_all_dollar)))

        v.findViewById<View>(R.id.tv_get_profit)!!.performClick()
        waitFor("claimed") { dialogWith("Claimed") != null }
        // The claimed 0.40 shows up as available on row 0, the SC row.
        waitFor("new figures") { v.findViewById<View>(R.id.rv)!!.rows().getChildAt(0).text(R.id.tv_num_available) == "0.4000" }
        assertEquals("0.98", balance(me, "SAS"))
        // nothing left to claim: the button is off
        assertEquals("0.00", v.text(R.id.tv_num_can_get))
        assertFalse(v.findViewById<View>(R.id.tv_get_profit)!!.isEnabled)

        v.findViewById<View>(R.id.rv)!!.rows().getChildAt(2).performClick()
        assertTrue(listOf("Deposit", "Withdraw", "Transfer").all { dialogView().withText(it) != null })
        // Closes USDT's menu so that the next dialogView reads only the SAS row's menu.
        ShadowDialog.getLatestDialog().dismiss()
        v.findViewById<View>(R.id.rv)!!.rows().getChildAt(1).performClick()
        assertNull(dialogView().withText("Deposit"))
        // SAS, at row 1, can be transferred but offers no deposit.
        assertTrue(dialogView().withText("Transfer") != null)
    }

    @Test
    fun depositShowsAddressAsQrCodeToCopyAndSave() {
        signedIn()
        val tab = openAssets()
        val buy = tab.menu(2, "Deposit", CoinBuyAct::class.java)
        // The address is fetched as another client would fetch it, so the screen's text can be
        // compared with the server's reply.
        val address = call("GET user/get_addr/ETHEREUM")!!.asString
        waitFor("address") { buy.text(R.id.tv_code_address) == address }
        // A bitmap wider than zero shows that a QR code was drawn for the address.
        assertTrue((buy.findViewById<ImageView>(R.id.iv_qr_code)!!.drawable as BitmapDrawable).bitmap.width > 0)
        assertEquals(View.VISIBLE, buy.findViewById<View>(R.id.layout_chain_name)!!.visibility)

        assertEquals("Copied", toastOf { buy.click(R.id.tv_copy) })
        val clip = buy.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clip.primaryClip!!.getItemAt(0).text.toString())
        // Media access is granted before Save; the saved file then appears in the cache directory
        // under the sports_coin_code prefix.
        grantMedia()
        assertTrue(toastOf { buy.click(R.id.tv_save) }.startsWith("Saved to "))
        assertTrue(File(FileUtil.getDefaultCacheDir()).list()!!.any { it.startsWith("sports_coin_code") })

        val btc = tab.menu(3, "Deposit", CoinBuyAct::class.java)
        // Row 3's address is recognised by its prefix, and that coin shows no chain name row.
        waitFor("bitcoin address") { btc.text(R.id.tv_code_address).startsWith("bc1q") }
        assertEquals(View.GONE, btc.findViewById<View>(R.id.layout_chain_name)!!.visibility)
    }

    @Test
    fun withdrawSendsAmountAndFeeAfterTradePassword() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        val other = server.seedUser(newPhone(), "pass1234", "trade123")
        val to = call("GET user/get_addr/ETHEREUM", token = server.signIn(other))!!.asString
        val tab = openAssets()
        // The minimum amounts must be cached first, so the failure that follows hits only the fee
        // request.
        waitFor("minimum amounts") { App.INSTANCE.prefs.contains("SAS_min") }
        // With get_currency refused, the first withdraw screen gets no currency data and shows
        // "server busy"; submitting from it brings back the server's tokenSymbol refusal.
        server.refuseNext("asset/get_currency")
        val early = tab.menu(2, "Withdraw", CoinWithdrawAct::class.java)
        waitFor("no fee") { ShadowToast.getTextOfLatestToast() == "server busy" }
        early.click(R.id.tv_go)
        assertEquals("tokenSymbol is required", toastOf { password() })
        val out = tab.menu(2, "Withdraw", CoinWithdrawAct::class.java)
        // The USDT withdraw fee is 5.0000, so sending 100 costs 105: 1000 - 105 = 895 remain, and
        // the other account receives 100.
        waitFor("fee") { out.text(R.id.tv_fee) == "5.0000" }
        assertEquals("1000.0000", out.text(R.id.tv_num_from))
        out.click(R.id.tv_all)
        assertEquals("1000.0000", out.text(R.id.et_input))
        out.type(R.id.et_input, "100")
        out.type(R.id.et_address, to)
        out.click(R.id.tv_go)
        // A wrong trade password is refused and leaves the balance at 1000.
        assertEquals("wrong trade password", toastOf { password("trade999") })
        assertEquals("1000", balance(me, "USDT"))
        out.click(R.id.tv_go)
        assertEquals("success", toastOf { password() })
        assertEquals(listOf("895", "100"), listOf(balance(me, "USDT"), balance(other, "USDT")))
    }

    @Test
    fun transferPaysInternalFeeToAnotherAccount() {
        val me = signedIn()
        server.credit(me, "SAS", "50")
        val mine = call("GET user/get_addr/ETHEREUM")!!.asString
        val other = server.seedUser(newPhone(), "pass1234", "trade123")
        val to = call("GET user/get_addr/ETHEREUM", token = server.signIn(other))!!.asString
        val send = openAssets().menu(1, "Transfer", CoinTransferAct::class.java)
        // The internal fee is 0.5, so sending 10 of 50 SAS leaves 50 - 10 - 0.5 = 39.5, and the
        // other account receives 10.
        waitFor("fee") { send.text(R.id.tv_fee) == "0.5000" }
        assertEquals(listOf("SAS", "50.0000"), listOf(send.text(R.id.tv_name_from), send.text(R.id.tv_num_from)))
        send.type(R.id.et_input, "10")
        send.type(R.id.et_address, mine)
        send.click(R.id.tv_go)
        // The user's own address is refused before any balance changes.
        assertEquals("cannot transfer to yourself", toastOf { password() })
        send.type(R.id.et_address, to)
        send.click(R.id.tv_go)
        assertEquals("success", toastOf { password() })
        assertEquals(listOf("39.5", "10"), listOf(balance(me, "SAS"), balance(other, "SAS")))
    }

    @Test
    fun exchangePreviewsAndConvertsAtPrice() {
        val clock = TestScheduler()
        // Computation-scheduler work runs only when clock is advanced, so the 500 ms step below
        // decides when the preview appears.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val me = signedIn()
        server.credit(me, "SC", "100")
        val ex = openAssets().menu(0, "Exchange", CoinQuickTransferAct::class.java)
        assertEquals(listOf("SC", "100.0000", "USDT", "0.0000"),
            listOf(ex.text(R.id.tv_from_name), ex.text(R.id.tv_from_num), ex.text(R.id.tv_to_name), ex.text(R.id.tv_to_num)))
        // The price has arrived once no dialog is still showing.
        waitFor("price") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        ex.type(R.id.et_num_input, "10")
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        // At 0.5 USDT per SC, 10 SC previews as 5.0000.
        waitFor("preview") { ex.text(R.id.tv_num_preview) == "5.0000" }
        ex.type(R.id.et_num_input, "1000")
        ex.click(R.id.tv_go)
        // 1000 SC exceeds the 100 held, so the server refuses the exchange.
        assertEquals("insufficient SC balance", toastOf { password() })
        ex.type(R.id.et_num_input, "10")
        ex.click(R.id.tv_go)
        assertEquals("success", toastOf { password() })
        // Exchanging 10 SC leaves 90 SC and gives 5 USDT.
        assertEquals(listOf("90", "5"), listOf(balance(me, "SC"), balance(me, "USDT")))
    }

    @Test
    fun hiddenFiguresAreMaskedAndComeBackUnchanged() {
        val me = signedIn()
        server.credit(me, "USDT", "200")
        buyNode(100, 100)
        val v = openAssets().requireView()
        val eye = v.findViewById<CheckedTextView>(R.id.iv_eye)!!
        val ids = listOf(R.id.tv_num_usdt, R.id.tv_num_sc, R.id.tv_num_can_get, R.id.tv_num_need_destroy)
        waitFor("figures") { v.text(R.id.tv_num_usdt) == "100.0000" }
        val shown = ids.map { v.text(it) }
        eye.performClick()
        // Masking keeps no digits: six stars for the USDT figure and five for each of the others.
        assertEquals(listOf("******", "*****", "*****", "*****"), ids.map { v.text(it) })
        assertTrue(eye.isChecked)
        eye.performClick()
        // Showing the figures again restores the exact texts read before masking.
        assertEquals(shown, ids.map { v.text(it) })
        assertFalse(eye.isChecked)
    }

    @Test
    fun amountsAreCutNotRoundedAndValuedInTheChosenMoney() {
        // Digits past the fourth decimal are cut, not rounded: 1.23459 becomes 1.2345, null
        // becomes 0.0000, and whole numbers are padded.
        assertEquals(listOf("1.2345", "0.0000", "0.0005", "5.0000"), listOf(1.23459.to4point(), null.to4point(), 0.0005.to4point(), 5.to4point()))
        // With two places, 0.3999 becomes 0.39, not 0.40.
        assertEquals(listOf("0.39", "0.00", "12.00"), listOf(to2point(BigDecimal("0.3999")), to2point(null), to2point(12)))
        val usdt = CoinCalculateBean.current
        val cny = CoinCalculateBean.list.first { it.codeName == "cny" }
        val ratio = cny.usdtRatio
        // CoinCalculateBean.current and the cny entry are shared by all tests, so finally puts
        // back the ratio and the chosen currency even when an assertion fails.
        try {
            cny.usdtRatio = BigDecimal("7.1")
            CoinCalculateBean.current = cny
            // The value is 2 × 7.1 = 14.2, shown with four places behind the chosen currency's
            // sign.
            assertEquals("≈ \uffe514.2000", BigDecimal("2").toCurrentValue())
            assertEquals("≈ \uffe50.0000", null.toCurrentValue())
        } finally {
            cny.usdtRatio = ratio
            CoinCalculateBean.current = usdt
        }
    }
}
