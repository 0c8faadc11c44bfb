/*
 * Job tests of the invest screens: the pools overview, node detail and buying, the bought lists,
 * quitting a node and the my-profit record screens. Nodes are bought on the server with buyNode or
 * through the screens, and server.advance moves the server's days forward so that profit, lock
 * days and quit fees change. Screens opened by a click are built from the app's last started
 * intent with opened, and shown texts are checked against server balances. firstBought builds the
 * bought list from an Intent with a node_type extra, so a pool's first row can be read again after
 * time has moved, without going back through the Assets tab.
 */
package com.solvito.sports.asserts

import android.content.Intent
import android.view.View
import com.solvito.sports.R
import com.solvito.sports.ui.asserts.invest.CancelInvestAct
import com.solvito.sports.ui.asserts.invest.CoinBuyAct
import com.solvito.sports.ui.asserts.invest.HasBuyListAct
import com.solvito.sports.ui.asserts.invest.InvestAct
import com.solvito.sports.ui.asserts.invest.InvestNodeBuyAct
import com.solvito.sports.ui.asserts.invest.InvestNodeDetailAct
import com.solvito.sports.ui.asserts.myprofit.MyProfitAct
import com.solvito.sports.ui.asserts.myprofit.NodeProfitRecordAct
import com.solvito.sports.ui.asserts.myprofit.TeamNumberProfitRecordAct
import com.solvito.sports.ui.asserts.myprofit.TeamProfitRecordAct
import com.solvito.sports.ui.asserts.myprofit.UmbrellaRecordAct
import com.solvito.sports.util.toPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class InvestTest : AssetScreens() {
    /**
     * Reaches the invest screen as a user does, through the invest block of the Assets tab.
     */
    private fun openInvest(): InvestAct {
        openAssets().requireView().findViewById<View>(R.id.layout_invest)!!.performClick()
        return opened(InvestAct::class.java)
    }

    /** The bought list of a pool (0 normal, 1 super) as the invest screen opens it; its first row. */
    private fun firstBought(nodeType: Int): View {
        val ctx = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(HasBuyListAct::class.java, Intent(ctx, HasBuyListAct::class.java).putExtra("node_type", nodeType)).setup().get()
        // rows lays the list out on every poll, so rows that arrive late exist as views when they
        // are counted.
        waitFor("bought") { list.rows(R.id.rv).childCount > 0 }
        return list.rows(R.id.rv).getChildAt(0)
    }

    @Test
    fun investOverviewShowsBothPools() {
        val me = signedIn()
        server.credit(me, "USDT", "2000")
        // A type 100 node feeds the pool 0 figures and a type 200 node the pool 1 figures.
        buyNode(100, 500)
        buyNode(200, 600)
        // After one day, yesterday's profit equals the accumulated profit: 0.20 on 500 and 0.30 on
        // 600.
        server.advance(day)
        val inv = openInvest()
        waitFor("pools") { inv.text(R.id.tv_usdt_1) == "600.0000" }
        assertEquals(listOf("500.0000", "≈ $500.0000", "0.20", "0.20"), listOf(R.id.tv_usdt_0, R.id.tv_sc_0,
            R.id.tv_profit_yesterday_0, R.id.tv_profit_accumulate_0).map { inv.text(it) })
        assertEquals(listOf("≈ $600.0000", "0.30", "0.30"), listOf(R.id.tv_sc_1, R.id.tv_profit_yesterday_1, R.id.tv_profit_accumulate_1).map { inv.text(it) })
        // The 0.04% rate is 0.20 / 500 for one day of pool 0.
        assertEquals(listOf("0.04%", "Min. buy 100 USDT", "Min. buy 600 USDT", "56 days"), listOf(R.id.tv_profit_ratio_node_0,
            R.id.tv_min_buy_node_0, R.id.tv_min_buy_node_1, R.id.tv_invalidate_day_node_1).map { inv.text(it) })
    }

    @Test
    fun nodeDetailBuysIntoThePoolAndListsIt() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        openInvest().click(R.id.layout_node_super)
        val detail = opened(InvestNodeDetailAct::class.java)
        // The super node detail shows its range of profit rate and the 600 USDT minimum.
        assertEquals(listOf("0.05%-0.5%", "600 USDT"), listOf(detail.text(R.id.tv_profit_moth), detail.text(R.id.tv_min_buy_node)))
        detail.click(R.id.tv_go)
        val buy = opened(InvestNodeBuyAct::class.java)
        waitFor("usdt") { buy.text(R.id.tv_usdt_available) == "1000.0000" }
        // Pressing buy with no amount only shows a toast and opens nothing.
        assertEquals("Enter the amount to buy", toastOf { buy.click(R.id.tv_go) })
        buy.click(R.id.tv_put_coin)
        // The top-up link opens the deposit screen for USDT.
        assertEquals("USDT", opened(CoinBuyAct::class.java).text(R.id.tv_coin_name))

        buy.type(R.id.et_number_buy, "600")
        buy.click(R.id.tv_go)
        password()
        waitFor("bought") { dialogWith("Success") != null }
        // Confirming the success dialog closes both the buy and detail screens and opens the
        // bought list.
        dialogWith("Success")!!.findViewById<View>(R.id.tv_sure)!!.performClick()
        val list = opened(HasBuyListAct::class.java)
        assertTrue(buy.isFinishing && detail.isFinishing)
        // 1000 - 600 = 400 USDT remain.
        assertEquals("400", balance(me, "USDT"))
        waitFor("row") { list.rows(R.id.rv).childCount == 1 }
        val row = list.rows(R.id.rv).getChildAt(0)
        // The super node's row shows its 600 capital and a 56-day lock.
        assertEquals(listOf("600.0000", "56 days"), listOf(row.text(R.id.tv_pool_assert), row.text(R.id.tv_lock_days)))
    }

    @Test
    fun boughtListQuitsANodeWithItsPayout() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        buyNode(100, 300)
        buyNode(100, 200)
        val inv = openInvest()
        inv.click(R.id.layout_node_pool_normal)
        val list = opened(HasBuyListAct::class.java)
        waitFor("rows") { list.rows(R.id.rv).childCount == 2 }
        val row = list.rows(R.id.rv).getChildAt(0)
        // The 200 node bought last comes first, and a pool 0 node shows as flexible.
        assertEquals(listOf("200.0000", "Flexible, quit any time"), listOf(row.text(R.id.tv_capital), row.text(R.id.tv_lock_days)))
        row.findViewById<View>(R.id.tv_get_money_out)!!.performClick()
        val quit = opened(CancelInvestAct::class.java)
        // On day 0 the payout is 200 less 5%, which is 190 SC.
        assertEquals(listOf("0", "190.0000 SC"), listOf(quit.text(R.id.tv_current_day), quit.text(R.id.tv_num_usdt)))
        quit.click(R.id.tv_go)
        assertEquals("wrong trade password", toastOf { password("123456") })
        // A wrong password leaves the quit screen open.
        assertFalse(quit.isFinishing)
        quit.click(R.id.tv_go)
        assertEquals("success", toastOf { password() })
        // A successful quit closes both the quit screen and the list below it.
        assertTrue(quit.isFinishing && list.isFinishing)
        // 1000 - 300 - 200 = 500 left after buying; with the 190 payout added, that gives 690.
        assertEquals("690", balance(me, "USDT"))
        inv.click(R.id.layout_node_pool_normal)
        val again = opened(HasBuyListAct::class.java)
        waitFor("one row") { again.rows(R.id.rv).childCount == 1 }
        // Only the 300 node is left when the list is opened again.
        assertEquals("300.0000", again.rows(R.id.rv).getChildAt(0).text(R.id.tv_capital))
    }

    @Test
    fun myProfitOpensItsRecordScreensForAThreeLevelTeam() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        server.credit(me, "SAS", "10")
        val friendPhone = newPhone()
        // The last argument makes the user its inviter: me invites friend, and friend invites
        // second.
        val friend = server.seedUser(friendPhone, "pass1234", "trade123", me)
        val ft = server.signIn(friend)
        val second = server.seedUser(newPhone(), "pass1234", "trade123", friend)
        val st = server.signIn(second)
        for (id in listOf(friend, second)) {
            server.credit(id, "USDT", "1000")
            server.credit(id, "SAS", "10")
        }
        buyNode(100, 1000, ft)
        buyNode(100, 500, st)
        buyNode(100, 500)
        // Two days give friend 0.8, second 0.4 and me 0.4, the same rate as the Assets tab test.
        server.advance(2 * day)
        call("asset/get_profit", token = ft)
        call("asset/get_profit", token = st)
        call("asset/get_profit")
        // Takes the id of the first status 100 node of my own list and quits that node, so the
        // node record screen has a quit row to show.
        val id = call("GET static/get_static_asset?status=100")!!.asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asInt
        call("static/quit_static", "staticAssetId" to id, "tradePassword" to "trade123")

        openAssets().requireView().findViewById<View>(R.id.layout_my_profit)!!.performClick()
        val my = opened(MyProfitAct::class.java)
        // the friend's 0.8 and the second's 0.4 claimed: 10% referral, 5% team from above the inviter, 1% pool at level 1
        waitFor("profit") { my.text(R.id.tv_total) == "Total profit 0.5120 SC" }
        // Total 0.512 = 0.4 node + 0.08 referral (10% of 0.8) + 0.02 team (5% of 0.4) + 0.012 pool
        // (1% of 1.2); downline records are the 1000 + 500 bought by friend and second.
        assertEquals(listOf("Node profit\n0.4000 SC", "Team members\n1", "Referral profit\n0.0800 SC", "Team profit\n0.0200 SC",
            "Pool profit\n0.0120 SC", "Downline records\n1500.0000 SC"),
            listOf(R.id.tv_node, R.id.tv_team_number, R.id.tv_refer, R.id.tv_team, R.id.tv_social, R.id.tv_umbrella).map { my.text(it) })

        my.click(R.id.tv_node)
        val node = opened(NodeProfitRecordAct::class.java)
        waitFor("quit node") { node.rows(R.id.rv).childCount == 1 && node.text(R.id.tv_direct_number) == "1" }
        // The quit row shows the 0.4 claimed and 475 SC, which is 500 less 5% for quitting early.
        assertEquals(listOf("+0.4000", "475.0000 SC"), listOf(R.id.tv_can_get_num, R.id.tv_sell_num).map { node.rows(R.id.rv).getChildAt(0).text(it) })
        my.click(R.id.tv_team_number)
        val team = opened(TeamNumberProfitRecordAct::class.java)
        waitFor("member") { team.rows(R.id.rv).childCount == 1 }
        assertEquals(listOf(friendPhone.toPhone(), "0.0800 SC", "Valid"), listOf(R.id.tv_left_0, R.id.tv_right_1, R.id.tv_left_1).map { team.rows(R.id.rv).getChildAt(0).text(it) })
        my.click(R.id.tv_team)
        val teamProfit = opened(TeamProfitRecordAct::class.java)
        waitFor("team reward") { teamProfit.rows(R.id.rv).childCount == 1 && teamProfit.text(R.id.tv_team_number) == "2" }
        assertEquals("0.0200 SC", teamProfit.rows(R.id.rv).getChildAt(0).text(R.id.tv_right_1))
        my.click(R.id.tv_social)
        val pool = opened(TeamProfitRecordAct::class.java)
        // The pool screen reuses TeamProfitRecordAct and lists one reward from each of the two
        // members.
        waitFor("pool rewards") { pool.rows(R.id.rv).childCount == 2 }
        my.click(R.id.tv_umbrella)
        val buys = opened(UmbrellaRecordAct::class.java)
        waitFor("team buys") { buys.rows(R.id.rv).childCount == 2 }
        // The umbrella text is the team's 1500 bought set against the 60000 shown after the slash.
        assertEquals("1500.0000 SC/60000 SC", buys.text(R.id.tv_num_umbrella))
    }

    @Test
    fun buyingIsRefusedOutOfRangeOrBeyondBalance() {
        val me = signedIn()
        server.credit(me, "USDT", "150")
        val ctx = RuntimeEnvironment.getApplication()
        val buy = Robolectric.buildActivity(InvestNodeBuyAct::class.java, Intent(ctx, InvestNodeBuyAct::class.java).putExtra("node_type", 0)).setup().get()
        // 50 falls below the range of 100 to 60000, and 200 is within range but exceeds the 150
        // held; the range is checked first.
        for ((amount, refusal) in listOf("50" to "amount must be between 100 and 60000 USDT", "200" to "insufficient USDT balance")) {
            buy.type(R.id.et_number_buy, amount)
            buy.click(R.id.tv_go)
            assertEquals(refusal, toastOf { password() })
        }
        // Neither refusal takes anything from the balance.
        assertEquals("150", balance(me, "USDT"))
    }

    @Test
    fun earlyQuitShowsFeeNoticeUntilFreezeDaysPass() {
        val me = signedIn()
        server.credit(me, "USDT", "1000")
        buyNode(100, 200)
        buyNode(200, 600)
        // The bought list is built again for each check, so after the server's days move it reads
        // fresh rows.
        firstBought(0).findViewById<View>(R.id.tv_get_money_out)!!.performClick()
        val early = opened(CancelInvestAct::class.java)
        assertEquals(View.VISIBLE, early.findViewById<View>(R.id.tv_system_fee)!!.visibility)
        // A pool 0 node is locked for 28 days, so quitting on day 0 pays 200 less 5%, which is 190
        // SC.
        assertEquals(listOf("Locked for 28 days; quitting early charges a fee.", "190.0000 SC"),
            listOf(early.text(R.id.tv_system_fee), early.text(R.id.tv_num_usdt)))
        // a locked super node offers no quit
        assertEquals(View.GONE, firstBought(1).findViewById<View>(R.id.tv_get_money_out)!!.visibility)

        // Once the 28 days have passed, the fee notice is hidden and the full 200 is paid.
        server.advance(28 * day)
        firstBought(0).findViewById<View>(R.id.tv_get_money_out)!!.performClick()
        val late = opened(CancelInvestAct::class.java)
        assertEquals(View.GONE, late.findViewById<View>(R.id.tv_system_fee)!!.visibility)
        assertEquals(listOf("28", "200.0000 SC"), listOf(late.text(R.id.tv_current_day), late.text(R.id.tv_num_usdt)))
    }
}
