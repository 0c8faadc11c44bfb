/*
 * Covers RegionSelectAct. A picked region fills the prefix and name on the sign-in screen and is
 * joined to the typed number when signing in. The region list is grouped under letter headers,
 * filters by name or dialling code, and jumps to a letter through the side index bar. Lists are
 * laid out by hand with rows so that their children exist as views.
 */
package com.solvito.sports.account

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvito.sports.R
import com.solvito.sports.ui.login.RegionSelectAct
import com.solvito.sports.util.toPhone
import org.junit.Assert.assertEquals
import org.junit.Test

class RegionTest : Screens() {
    @Test
    fun pickedRegionIsShownAndUsedToSignIn() {
        // 139 plus the last 8 digits of a fresh number gives 11 digits; with China picked the
        // account is 86 followed by them.
        val number = "139" + newPhone().takeLast(8)
        server.seedUser("86$number", "pass1234", "trade123")
        val login = openLogin()
        pickRegion(login, "China")
        assertEquals("+86", login.text(R.id.tv_phone_region))
        assertEquals("China", login.text(R.id.tv_region_name))
        login.type(R.id.et_phone, number)
        login.type(R.id.et_password, "pass1234")
        login.click(R.id.tv_go)
        assertEquals("86$number".toPhone(), dialogWith(R.id.et_dialog_code).v<TextView>(R.id.dialog_account).text.toString())
    }

    @Test
    fun listIsSortedUnderLetterHeadersWithSearchAndIndexBar() {
        openLogin().click(R.id.layout_phone)
        val region = opened(RegionSelectAct::class.java)
        val list = region.v<RecyclerView>(R.id.rv_region)
        // Within one letter the order is not alphabetical: China comes before Canada and Indonesia
        // before India.
        val all = listOf("Australia", "Brazil", "China", "Canada", "France", "Germany", "Indonesia", "India", "Japan",
            "Korea", "Philippines", "Russia", "Singapore", "United Kingdom", "United States", "Vietnam")
        fun shown() = list.rows().texts(R.id.tv_region_name)
        fun headers() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_header_letter)!! }
            .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        waitFor("regions") { shown() == all }
        // One visible header per letter, on the first row of that letter: 13 headers for 16
        // regions.
        assertEquals("ABCFGIJKPRSUV".map { it.toString() }, headers())
        // A touch at y 950 on the side bar, laid out 2600 px high, must select J, so the list
        // scrolls until Japan is the first visible row.
        region.v<View>(R.id.side_bar).rows(2600).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 950f, 0))
        list.rows(300)
        assertEquals(all.indexOf("Japan"), (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // Search matches parts of names ("ia") and dialling codes ("86"); a blank query shows the
        // whole list again.
        for ((query, found) in listOf("Ja" to listOf("Japan"), "86" to listOf("China"), "ia" to listOf("Australia", "Indonesia", "India", "Russia"), " " to all)) {
            region.type(R.id.et_search, query)
            waitFor("search $query") { shown() == found }
        }
        // Once the search is blank, the headers are the same as before it.
        assertEquals("ABCFGIJKPRSUV".map { it.toString() }, headers())
    }
}
