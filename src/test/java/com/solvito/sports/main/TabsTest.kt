/*
 * Checks three main tabs. On quotation, coin prices and notices load from the server and a refused
 * refresh still ends. On chain, each explorer row opens WebAct, whose progress bar and title
 * follow the page's WebChromeClient callbacks. On sport, the tiles only toast that they are not
 * open yet.
 */
package com.solvito.sports.main

import android.view.View
import android.webkit.WebView
import android.widget.Checkable
import android.widget.ProgressBar
import com.charlie.widget.NoticeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solvito.sports.R
import com.solvito.sports.ui.chain.WebAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TabsTest : MainScreens() {
    @Test
    fun quotationShowsPriceAndChangeOfFourCoinsAndTheNotices() {
        val view = openMain().tab(R.id.nav_quotation).requireView()
        val notices = view.v<NoticeView>(R.id.notice_view)
        waitFor("notices") { notices.childCount == 3 }
        assertEquals(View.VISIBLE, view.v<View>(R.id.layout_notice).visibility)
        val rows = view.v<View>(R.id.rv).rows()
        // Each row is flattened to name, price and change so all four coins compare in one
        // assertion.
        val shown = (0 until rows.childCount).map { rows.getChildAt(it).run { "${text(R.id.tv_name)} ${text(R.id.tv_price)} ${text(R.id.tv_change)}" } }
        assertEquals(listOf("SC $0.5000 +1.2500%", "SAS $2.0000 +3.5000%", "BTC $30000.0000 -0.8000%", "ETH $2000.0000 +0.6000%"), shown)
        // The change view is Checkable: the rows with a positive change are checked and the BTC
        // row, which falls, is not.
        assertEquals(listOf(true, true, false, true), (0 until 4).map { (rows.getChildAt(it).v<View>(R.id.tv_change) as Checkable).isChecked })
        // The next price request is refused, so the pull must end its refresh without data.
        server.refuseNext("asset/get_currency_price")
        view.v<SmartRefreshLayout>(R.id.refresh).pull()
        waitFor("failed refresh ends") { !view.v<SmartRefreshLayout>(R.id.refresh).isRefreshing }
    }

    @Test
    fun chainOpensEachExplorerInTheWebScreenWhoseTitleFollowsThePage() {
        val rows = openMain().tab(R.id.nav_chain).requireView().rows()
        var web: WebAct? = null
        // Each row, in order, must open WebAct loading its explorer URL; the last screen opened is
        // kept for the callback checks.
        for ((i, url) in listOf("https://eospark.com", "https://blockchain.info", "https://cn.etherscan.com").withIndex()) {
            rows.getChildAt(i).performClick()
            web = opened(WebAct::class.java)
            assertEquals(url, shadowOf(web.v<WebView>(R.id.web_view)).lastLoadedUrl)
        }
        val page = web!!.v<WebView>(R.id.web_view)
        val chrome = shadowOf(page).webChromeClient
        // The captured WebChromeClient is called directly. Progress 60 reaches the bar, and a
        // received title replaces the bar title and hides the bar. A null title shows as empty.
        chrome.onProgressChanged(page, 60)
        assertEquals(60, web.v<ProgressBar>(R.id.progress_bar).progress)
        chrome.onReceivedTitle(page, "Etherscan")
        assertEquals("Etherscan", web.barTitle())
        assertEquals(View.GONE, web.v<View>(R.id.progress_bar).visibility)
        chrome.onReceivedTitle(page, null)
        assertEquals("", web.barTitle())
    }

    @Test
    fun sportTilesAnswerNotOpenYet() {
        val view = openMain().tab(R.id.nav_sport).requireView()
        // Counting from the current toast total keeps toasts from earlier steps out of the check,
        // so each tile must add exactly one.
        val before = ShadowToast.shownToastCount()
        for (tile in listOf(R.id.layout_guess_time, R.id.layout_guess_game, R.id.layout_guess_sport))
            view.v<View>(tile).performClick()
        assertEquals(before + 3, ShadowToast.shownToastCount())
        assertEquals(context.getString(R.string.un_opend), ShadowToast.getTextOfLatestToast())
    }
}
