/*
 * End-to-end tests of the trade screens. Each test seeds parties and orders through TradeBase and
 * signs the app in with use. It then drives the market, publish, order list, trade detail, appeal
 * and wallet screens, checking both what they show and the balances the server holds. Some tests
 * route RxJava io work through trampoline so that two replies are handled in order on the main
 * thread.
 */
package com.solvito.sports.trade

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.PictureSelectionConfig
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.ui.asserts.trade.AddPayWayAct
import com.solvito.sports.ui.asserts.trade.CreateTradeOrderAct
import com.solvito.sports.ui.asserts.trade.FeedbackAct
import com.solvito.sports.ui.asserts.trade.MyPublishOrderAct
import com.solvito.sports.ui.asserts.trade.MyTradeOrderAct
import com.solvito.sports.ui.asserts.trade.PublishOrderAct
import com.solvito.sports.ui.asserts.trade.TradeAct
import com.solvito.sports.ui.asserts.trade.TradeDetailAct
import com.solvito.sports.ui.asserts.trade.WalletAct
import com.solvito.sports.util.getImageBody
import com.solvito.sports.util.toPhone
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.math.BigDecimal

class TradeJobsTest : TradeBase() {
    /**
     * Restores the RxJava schedulers, because some tests replace the io scheduler and that would
     * carry over into later tests.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun market() = open<TradeAct>(Intent(App.INSTANCE, TradeAct::class.java))

    private fun TradeAct.tab(layout: Int, position: Int) = find(layout).let { (it as TabLayout).getTabAt(position)!!.select() }

    @Test
    fun marketQuickTradeGeneralListAndMoreMenu() {
        val seller = party(mapOf("SAS" to "30"))
        // Lists 30 SAS at 1.25 with the default minimum of 10.
        seller.order(200, "30", price = "1.25")
        use(party())
        val market = market()
        // 100000 is more than the 30 listed, so the quick trade finds no order.
        market.type(R.id.et_0, "100000")
        market.click(R.id.tv_go)
        waitFor("not found") { toast() == "No matching order found" }
        market.type(R.id.et_0, "10")
        market.click(R.id.tv_go)
        waitFor("confirm sheet") { shownDialog().findViewById<View>(R.id.recyclerView) != null }
        val sheet = shownDialog()
        waitFor("sheet rows") { (sheet.find(R.id.recyclerView) as RecyclerView).childCount == 4 }
        // 10 SAS at 1.25 gives 12.50 USDT, the sheet's last text.
        assertEquals("12.50 USDT", texts(sheet.find(R.id.recyclerView)).last().text.toString())
        sheet.find(R.id.tv_go).performClick()
        assertTrue(next(TradeDetailAct::class.java).getStringExtra("id")!!.isNotEmpty())

        market.tab(R.id.tab_layout_region, 1)
        val first = rows(market.page(), 1).getChildAt(0)
        assertEquals(seller.phone.toPhone(), first.text(R.id.tv_username))
        // The quick trade took 10 of 30, leaving 20. The range runs from the minimum, 10 × 1.25 =
        // 12.50, up to 20 × 1.25 = 25.00 USDT.
        assertEquals("20.0000 SAS", first.text(R.id.tv_number))
        assertEquals("12.5000-25.0000 USDT", first.text(R.id.tv_range))

        // The more menu opens a dialog, and each of its rows starts a different screen.
        market.click(R.id.iv_right)
        shownDialog().clickRow("Wallet settings")
        next(WalletAct::class.java)
        market.click(R.id.iv_right)
        shownDialog().clickRow("My orders")
        next(MyPublishOrderAct::class.java)
    }

    @Test
    fun publishSellOrderFromGeneralTab() {
        val me = use(party(mapOf("SAS" to "25")))
        val market = market()
        market.tab(R.id.tab_layout_region, 1)
        market.tab(R.id.tab_layout_buy_or_sell, 1)
        market.click(R.id.fab_add)
        val form = open<PublishOrderAct>(next(PublishOrderAct::class.java))
        // The price defaults to the SAS_USDT value that use stored.
        assertEquals("2.0000", form.text(R.id.et_price))
        form.type(R.id.et_amount, "12.5")
        // 12.5 × 2.0000 gives the 25.0000 total.
        assertEquals("25.0000", form.text(R.id.et_all))
        form.click(R.id.tv_go)
        // Without a trade password, the form toasts the password field's hint and does not submit.
        assertEquals((form.find(R.id.et_password) as EditText).hint.toString(), toast())
        form.type(R.id.et_password, "trade123")
        form.click(R.id.tv_go)
        assertEquals(1, next(MyPublishOrderAct::class.java).getIntExtra("type_buy_or_sell", 0))
        assertTrue(form.isFinishing)
        // Publishing 12.5 of the 25 SAS leaves 12.5, so the listed amount is held at once.
        assertEquals(BigDecimal("12.5"), server.balance(me.id, "SAS"))
    }

    @Test
    fun myPublishedOrdersByTabWithCancel() {
        // The funds cover exactly these orders: 20 SAS for the two sells of 10, and 40 USDT for
        // the buy of 20 at 2.
        val me = use(party(mapOf("SAS" to "20", "USDT" to "40")))
        val buy = me.order(100, "20")
        me.order(200, "10")
        me.order(200, "10")
        val orders = open<MyPublishOrderAct>(Intent(App.INSTANCE, MyPublishOrderAct::class.java))
        assertEquals("20.0000 SAS", rows(orders.page(), 1).getChildAt(0).text(R.id.tv_number))
        // The order is cancelled through the API behind the screen, so the row's action is refused
        // and the list still holds the row.
        me.call("legal/cancel_order", "orderId" to buy)
        rows(orders.page(), 1).getChildAt(0).find(R.id.tv_action).performClick()
        waitFor("refusal") { toast() == "order is not open" }
        assertEquals(1, rows(orders.page(), 1).adapter!!.itemCount)

        (orders.find(R.id.tab_layout) as TabLayout).getTabAt(1)!!.select()
        val sell = rows(orders.page(), 2)
        assertEquals("10.0000 SAS", sell.getChildAt(0).text(R.id.tv_number))
        // The two sell orders hold all 20 SAS.
        assertEquals(BigDecimal.ZERO, server.balance(me.id, "SAS"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // both replies wait, in order, for the main thread
        sell.getChildAt(0).find(R.id.tv_action).performClick()
        sell.getChildAt(1).find(R.id.tv_action).performClick()
        waitFor("rows removed") { sell.adapter!!.itemCount == 0 }
        // Cancelling both sells returns the 20 SAS.
        assertEquals(BigDecimal("20"), server.balance(me.id, "SAS"))
    }

    @Test
    fun takeSellOrderFromGeneralList() {
        val seller = party(mapOf("SAS" to "20"))
        val order = seller.order(200, "20")
        use(party())
        val market = market()
        market.tab(R.id.tab_layout_region, 1)
        rows(market.page(), 1).getChildAt(0).performClick()
        val take = open<CreateTradeOrderAct>(next(CreateTradeOrderAct::class.java))
        assertEquals(order, take.item.id)
        take.click(R.id.tv_go)
        // With no amount entered, the form toasts the allowed range, 10 to 20.
        assertEquals("10.00~20.00", toast())
        take.click(R.id.tv_all_in)
        // All in fills the 20 SAS left, for a total of 20 × 2 = 40.0000.
        assertEquals("40.0000", take.text(R.id.et_all))
        take.type(R.id.et_amount, "10")
        take.click(R.id.tv_go)
        val trade = next(TradeDetailAct::class.java).getStringExtra("id")!!
        assertTrue(take.isFinishing)
        // The seller sees the new trade on the server with status 100.
        assertEquals(100, seller.tradeStatus(trade))
    }

    @Test
    fun myTradesByStatusOpenDetail() {
        val seller = party(mapOf("SAS" to "40"))
        val order = seller.order(200, "40")
        val me = use(party())
        // Takes two trades of 10 SAS each and cancels the second, leaving one awaiting payment.
        val open = me.take(order)
        me.call("legal/cancel", "legalOrderTradeId" to me.take(order))
        market().click(R.id.tv_order)
        // The screen is recreated before reading, so the checks run on the rebuilt pages.
        val trades = Robolectric.buildActivity(MyTradeOrderAct::class.java, next(MyTradeOrderAct::class.java)).setup().recreate().get()
        val row = rows(trades.page(), 1).getChildAt(0)
        assertEquals("Awaiting your payment", row.text(R.id.tv_status))
        // 10 SAS at 2 makes the 20.0000USDT total.
        assertEquals("20.0000USDT", row.text(R.id.tv_value_all))
        (trades.find(R.id.tab_layout) as TabLayout).getTabAt(2)!!.select()
        assertEquals("Buy (SAS)", rows(trades.page(), 1).getChildAt(0).text(R.id.tv_buy_or_sell))
        (trades.find(R.id.tab_layout) as TabLayout).getTabAt(0)!!.select()
        rows(trades.page(), 1).getChildAt(0).performClick()
        assertEquals(open, next(TradeDetailAct::class.java).getStringExtra("id"))
    }

    @Test
    fun tradeDetailPayConfirmAndCancel() {
        val seller = party(mapOf("SAS" to "30"))
        // Pay way 300 shows on the detail screen as a bank card.
        seller.addPayWay(300, "Sam Seller", "6222001", "bankName" to "City Bank")
        val order = seller.order(200, "30")
        val buyer = use(party(mapOf("USDT" to "50")))
        val trade = buyer.take(order)
        val pay = detail(trade)
        assertEquals("Awaiting your payment", pay.text(R.id.tv_status))
        // 10 SAS at 2 makes 20.0000.
        assertEquals("20.0000", pay.text(R.id.tv_order_money))
        assertEquals(seller.phone, pay.text(R.id.tv_pay_contact))
        assertEquals(View.VISIBLE, pay.find(R.id.layout_pay_account).visibility)
        assertEquals("6222001", pay.text(R.id.tv_pay_account))
        assertEquals("Bank card", pay.text(R.id.tv_select_pay_way))
        pay.click(R.id.tv_sure)
        // A wrong password is refused and the trade stays unpaid, so pay is tapped again.
        password("wrong")
        waitFor("refusal") { toast() == "wrong trade password" }
        pay.click(R.id.tv_sure)
        password("trade123")
        waitFor("paid") { pay.text(R.id.tv_status) == "Paid, awaiting release" }
        assertEquals(View.GONE, pay.find(R.id.layout_bottom).visibility)
        // Paying takes 20 USDT from the buyer's 50.
        assertEquals(BigDecimal("30"), server.balance(buyer.id, "USDT"))

        // Signing the app in as the seller shows the same trade from the other side, ready to
        // release.
        use(seller)
        val release = detail(trade)
        assertEquals("Buyer paid, release coins", release.text(R.id.tv_status))
        assertEquals("Release coins", release.text(R.id.tv_sure))
        release.click(R.id.tv_sure)
        password("trade123")
        waitFor("completed") { release.text(R.id.tv_status) == "Completed" }
        // The release moves 10 SAS to the buyer and the 20 USDT to the seller.
        assertEquals(BigDecimal("10"), server.balance(buyer.id, "SAS"))
        assertEquals(BigDecimal("20"), server.balance(seller.id, "USDT"))

        // A second take of the same order is cancelled from its detail screen, which leaves status
        // 500 on the server.
        val other = use(buyer).take(order)
        val cancel = detail(other)
        cancel.click(R.id.tv_cancel)
        waitFor("closed") { cancel.isFinishing }
        assertEquals(500, buyer.tradeStatus(other))
    }

    @Test
    fun appealOverdueTradeWithImage() {
        val seller = use(party(mapOf("SAS" to "10")))
        val buyer = party(mapOf("USDT" to "20"))
        val trade = buyer.take(seller.order(200, "10"))
        // The buyer pays through the API, so the trade waits on the seller's release.
        buyer.call("legal/internal_pay", "tradeId" to trade, "tradePassword" to "trade123")
        // Moving the server clock on 16 minutes makes the paid trade show as Overdue.
        server.advance(16 * 60)
        val detail = detail(trade)
        assertEquals("Overdue", detail.text(R.id.tv_status))
        detail.click(R.id.tv_sure)
        val appeal = open<FeedbackAct>(next(FeedbackAct::class.java))
        appeal.type(R.id.et_1, "Paid, coins not released")
        appeal.click(R.id.tv_go)
        // Without an image, the form toasts the image field's hint.
        assertEquals((appeal.find(R.id.et_4) as EditText).hint.toString(), toast())
        // An empty image list builds a body of zero length.
        assertEquals(0L, getImageBody(emptyList()).contentLength())
        Thread.sleep(800) // the picker ignores an opening within 0.8 s of the last one (another test's)
        PictureSelectionConfig.imageEngine = null // no engine left by another test's picker
        grantMedia()
        appeal.click(R.id.layout_4)
        pickImage(appeal)
        waitFor("uploaded") { appeal.find(R.id.iv_qr_code).visibility == View.VISIBLE }
        appeal.click(R.id.tv_go)
        waitFor("sent") { toast() == "Success" }
        // The submitted appeal leaves the trade with status 400.
        assertEquals(400, buyer.tradeStatus(trade))
    }

    @Test
    fun walletAddShowQrAndRemovePayWay() {
        val me = use(party())
        val market = market()
        market.click(R.id.iv_right)
        shownDialog().clickRow("Wallet settings")
        val walletScreen = Robolectric.buildActivity(WalletAct::class.java, next(WalletAct::class.java)).setup()
        val wallet = walletScreen.get()
        wallet.click(R.id.iv_right)
        // Picks the menu row labelled in Chinese to add that pay way.
        shownDialog().clickRow("微信")
        val add = open<AddPayWayAct>(next(AddPayWayAct::class.java))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // a request sent would be answered before the check
        add.click(R.id.tv_go)
        // Lets queued work run before the toast is read.
        waitFor { true }
        RxJavaPlugins.reset()
        assertEquals((add.find(R.id.et_0) as EditText).hint.toString(), toast())
        add.type(R.id.et_0, "Mia")
        add.type(R.id.et_1, "mia_wx")
        add.click(R.id.tv_send_code)
        waitFor("code sent") { server.lastCode(me.phone) != null }
        Thread.sleep(800) // the picker ignores an opening within 0.8 s of the last one (another test's)
        grantMedia()
        add.click(R.id.layout_4)
        pickImage(add)
        waitFor("uploaded") { add.text(R.id.et_4) == "1" }
        // Appending 1 makes the code wrong, so the save is refused and the form stays open.
        add.type(R.id.et_5, server.lastCode(me.phone) + "1")
        add.click(R.id.tv_go)
        waitFor("refusal") { toast() == "wrong or expired verification code" }
        assertTrue(!add.isFinishing)
        add.type(R.id.et_5, server.lastCode(me.phone))
        add.click(R.id.tv_go)
        waitFor("saved") { add.isFinishing }

        // A second pay way is added through the API, so the wallet must list two rows.
        me.addPayWay(400, "Mia", "mia@pay.example")
        // Pausing and resuming the wallet shows the pay ways added since it opened.
        walletScreen.pause().resume()
        val row = rows(wallet.window.decorView, 2).getChildAt(0)
        assertEquals("WeChat Pay", row.text(R.id.tv_pay_way))
        assertEquals("mia_wx", row.text(R.id.tv_account))
        row.find(R.id.iv_qr).performClick()
        assertEquals("WeChat Pay", shownDialog().find(R.id.tv_title).let { (it as TextView).text.toString() })
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // both replies wait, in order, for the main thread
        row.find(R.id.tv_remove).performClick()
        (wallet.find(R.id.rv) as RecyclerView).getChildAt(1).find(R.id.tv_remove).performClick()
        waitFor("removed") { (wallet.find(R.id.rv) as RecyclerView).adapter!!.itemCount == 0 }
        // The server confirms that no pay way is left.
        assertEquals(0, me.call("GET user/get_pay_way?page=0&size=10")["data"].asJsonObject["data"].asJsonArray.size())
    }
}
