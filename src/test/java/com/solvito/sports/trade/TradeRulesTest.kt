/*
 * Exercises the trade screens under Robolectric against a test server: row texts by side and
 * status, the payment countdown and its reload, order totals, paged loading, and payment ways in
 * the wallet and the trade detail. Each test sets up parties with use(party(...)), opens an
 * activity by Intent and reads its views by id, using waitFor where the screen updates later. The
 * countdown test drives two clocks apart: an RxJava TestScheduler for the on-screen ticks and the
 * server clock for the trade's end.
 */
package com.solvito.sports.trade

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.ui.asserts.trade.CreateTradeOrderAct
import com.solvito.sports.ui.asserts.trade.MyPublishOrderAct
import com.solvito.sports.ui.asserts.trade.PublishOrderAct
import com.solvito.sports.ui.asserts.trade.WalletAct
import com.solvito.sports.ui.asserts.trade.adapter.MyTradeAdapter
import com.solvito.sports.ui.asserts.trade.toPayIcon
import com.solvito.sports.ui.asserts.trade.toPayName
import com.solvito.sports.util.timeDiff
import com.solvito.sports.util.toCountDownFormat
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class TradeRulesTest : TradeBase() {
    /**
     * Drops the single-scheduler handler set by the countdown test, so later tests don't queue
     * Schedulers.single() work on a TestScheduler nothing advances.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun tradeRowTextsBySideAndStatus() {
        val parent = FrameLayout(App.INSTANCE)
        fun row(type: Int?, status: Int?): View {
            val adapter = MyTradeAdapter()
            // Amount 2.5 times price 1.2 gives 3, which the row shows to four places with USDT
            // appended.
            adapter.setNewData(listOf(TradeBean(type = type, status = status, currencyName = "SAS", amount = BigDecimal("2.5"), price = BigDecimal("1.2"))))
            return adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.itemView
        }
        // In these rows type 100 is a buy and 200 a sell; status 100 awaits payment, 200 is paid
        // and 300 completed, while an unknown status such as 999 leaves the text empty.
        val buyer = row(100, 200)
        assertEquals("Buy (SAS)", buyer.text(R.id.tv_buy_or_sell))
        assertEquals("Paid, awaiting release", buyer.text(R.id.tv_status))
        assertEquals("3.0000USDT", buyer.text(R.id.tv_value_all))
        assertEquals("Sell (SAS)", row(200, 200).text(R.id.tv_buy_or_sell))
        assertEquals("Buyer paid, release coins", row(200, 200).text(R.id.tv_status))
        assertEquals("Awaiting buyer payment", row(null, 100).text(R.id.tv_status))
        assertEquals("Completed", row(100, 300).text(R.id.tv_status))
        assertEquals("", row(100, 999).text(R.id.tv_status))
        // With no price set, both money values come out as 0.0000.
        assertEquals(listOf("0.0000", "0.0000"), TradeBean(lowAmount = BigDecimal("2"), leftAmount = BigDecimal("5")).run { listOf(lowMoney(), leftMoney()) })
    }

    @Test
    fun countdownShowsTimeLeftTicksAndReloadsAtTheEnd() {
        // 23:50 to 00:05 the next day is 15 minutes, 900,000 ms, so the difference runs across
        // midnight; a null end gives -1.
        assertEquals(15 * 60_000L, timeDiff("2024-03-01 23:50:00", "2024-03-02 00:05:00"))
        assertEquals(-1L, timeDiff("2024-03-01 23:50:00", null))
        // 3,599,999 ms is 59 min 59.999 s, shown as 59:59: the fraction is dropped rather than
        // rounded up to an hour.
        assertEquals("59:59", toCountDownFormat(3_599_999))
        val clock = TestScheduler()
        // Schedulers.single() now returns clock, and the test expects the countdown to move only
        // when clock is triggered or advanced.
        RxJavaPlugins.setSingleSchedulerHandler { clock }
        val order = party(mapOf("SAS" to "10")).order(200, "10")
        val trade = use(party()).take(order)
        val act = detail(trade)
        val left = timeDiff(act.item.curTime, act.item.endTime)
        clock.triggerActions()
        waitFor("first tick") { act.text(R.id.tv_count_down) == toCountDownFormat(left) }
        clock.advanceTimeBy(61, TimeUnit.SECONDS)
        waitFor("a minute on") { act.text(R.id.tv_count_down) == toCountDownFormat(left - 61_000) }
        // After 61 s the display lies between 13:00 and 14:59, matching a window of about 15
        // minutes.
        assertTrue(act.text(R.id.tv_count_down).matches(Regex("1[34]:[0-5]\\d")))
        // Moves the server clock by 16 × 60, past the end, so the reload below finds the trade in
        // status 600.
        server.advance(16 * 60)
        // Reaching the end on the Rx clock makes the screen reload the trade, which then hides the
        // countdown and bottom bar.
        clock.advanceTimeBy(left, TimeUnit.MILLISECONDS)
        waitFor("reloaded") { act.item.status == 600 }
        assertEquals(View.GONE, act.find(R.id.tv_count_down).visibility)
        assertEquals(View.GONE, act.find(R.id.layout_bottom).visibility)
    }

    @Test
    fun orderTotalIsPriceTimesAmountCutToFourPlaces() {
        use(party())
        val publish = open<PublishOrderAct>(Intent(App.INSTANCE, PublishOrderAct::class.java).putExtra("type_coin", 2))
        // The total keeps four decimals with the fifth dropped, here 6.6666.
        publish.type(R.id.et_amount, "3.33333")
        assertEquals("6.6666", publish.text(R.id.et_all))
        publish.type(R.id.et_amount, "abc")
        assertEquals("", publish.text(R.id.et_all))
        publish.type(R.id.et_amount, "")
        assertEquals("", publish.text(R.id.et_all))

        App.INSTANCE.getSharedPreferences("PrefsDefault", 0).edit().putString("SAS", "4.5").commit()
        val item = TradeBean(id = "1", type = 100, currencyName = "SAS", price = BigDecimal("1.5"), lowAmount = BigDecimal("1"), leftAmount = BigDecimal("5"))
        val take = open<CreateTradeOrderAct>(Intent(App.INSTANCE, CreateTradeOrderAct::class.java).putExtra("item", item))
        // All-in fills the 4.5 balance, and 4.5 × 1.5 = 6.75 shows as 6.7500.
        take.click(R.id.tv_all_in)
        assertEquals("4.5", take.text(R.id.et_amount))
        assertEquals("6.7500", take.text(R.id.et_all))
    }

    @Test
    fun pagedListLoadsMoreOnlyAfterAFullPage() {
        val me = use(party(mapOf("USDT" to "20")))
        // Twelve orders fill one page of 10 and leave 2 for a second page.
        repeat(12) {
            me.call("legal/create_order", "legalType" to 100, "currencyName" to "SAS", "price" to "2", "amount" to "10",
                "lowAmount" to "10", "tradePassword" to "trade123")
        }
        val page = open<MyPublishOrderAct>(Intent(App.INSTANCE, MyPublishOrderAct::class.java)).page()
        val list = rows(page, 10)
        assertEquals(10, list.adapter!!.itemCount)
        val refresh = page.find(R.id.refresh) as SmartRefreshLayout
        server.refuseNext("legal/get_legal_order")
        assertTrue(refresh.autoLoadMore())
        waitFor("refusal") { toast() == "server busy" }
        // Load more starts again after the failure, so the page must have ended the failed load;
        // otherwise autoLoadMore would return false.
        assertTrue(refresh.autoLoadMore())
        waitFor("second page") { list.adapter!!.itemCount == 12 }
        // The second page held 2 rows, fewer than 10, so load more is off and autoLoadMore returns
        // false.
        assertFalse(refresh.autoLoadMore())
    }

    @Test
    fun payWayNamesIconsAndChoiceInTradeDetail() {
        assertEquals(R.string.pay_bank, toPayName(null))
        assertEquals(R.mipmap.coin_usdt, toPayIcon(500))
        val seller = use(party(mapOf("SAS" to "10")))
        seller.addPayWay(100, "Sam", "sam_wx", "imgUrl" to server.baseUrl() + "files/none.png")
        seller.addPayWay(300, "Sam Seller", "6222001", "bankName" to "City Bank")
        seller.addPayWay(400, "Sam", "sam@pay.example")
        val wallet = open<WalletAct>(Intent(App.INSTANCE, WalletAct::class.java))
        val rows = rows(wallet.window.decorView, 3)
        val shown = (0 until 3).map { rows.getChildAt(it) }.map {
            listOf(it.text(R.id.tv_pay_way), it.text(R.id.tv_account), it.find(R.id.iv_qr).visibility == View.VISIBLE,
                shadowOf((it.find(R.id.iv_pay_way) as ImageView).drawable).createdFromResId)
        }
        assertEquals(listOf(
            listOf("WeChat Pay", "sam_wx", true, R.mipmap.pay_wechat),
            listOf("Bank card", "City Bank(6222001)", false, R.mipmap.pay_bank),
            listOf("PayPal", "sam@pay.example", false, R.mipmap.pay_paypal)), shown)
        assertEquals("Pending review", rows.getChildAt(0).text(R.id.tv_status))

        val trade = use(party()).take(seller.order(200, "10"))
        val detail = detail(trade)
        // The trade detail preselects the seller's first pay way, WeChat, and shows its QR code.
        assertEquals("WeChat Pay", detail.text(R.id.tv_select_pay_way))
        assertEquals(View.VISIBLE, detail.find(R.id.iv_qr_code).visibility)
        detail.click(R.id.tv_select_pay_way)
        shownDialog().clickRow("Bank card")
        assertEquals(View.GONE, detail.find(R.id.iv_qr_code).visibility)
        assertEquals("6222001", detail.text(R.id.tv_pay_account))
        assertEquals("Sam Seller", detail.text(R.id.tv_pay_username))
    }
}
