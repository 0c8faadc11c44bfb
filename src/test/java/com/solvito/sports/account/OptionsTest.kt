/*
 * Covers the language and currency options opened from the drawer. A chosen language is saved and
 * recreates the open screens in that locale, and the app's HTTP client then sends it as the lang
 * query parameter. A chosen currency is saved under coin_current, recreates MainActivity and
 * converts asset values with its ratio. now() finds each screen again after a recreation, since
 * every built screen is kept in build order.
 */
package com.solvito.sports.account

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solvito.sports.App
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.ui.asserts.AssertFrag
import com.solvito.sports.ui.option.CoinCalculateSelectAct
import com.solvito.sports.ui.option.LanguageSelectAct
import com.solvito.sports.util.LanguageUtil
import java.math.BigDecimal
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.koin.core.context.stopKoin

class OptionsTest : Screens() {
    /**
     * The title is the second child of the top bar.
     */
    private fun LanguageSelectAct.title() = (v<ViewGroup>(R.id.topBar).getChildAt(1) as TextView).text.toString()

    /** The lang parameter the app's HTTP client adds to a request. */
    private fun sentLang() = App.INSTANCE.kodein.direct.instance<OkHttpClient>()
        .newCall(Request.Builder().url(server.baseUrl() + "common/get_version").build()).execute().request().url().queryParameter("lang")

    @Test
    fun languageIsSavedAppliedToOpenScreensAndSentWithRequests() {
        signedIn()
        val main = openMain()
        assertEquals("English", main.drawer().texts(R.id.tv_right_text)[0])
        val first = main.fromDrawer(0, LanguageSelectAct::class.java)
        first.click(R.id.tv_go)
        waitFor { true }
        // Confirming the current language recreates neither screen: the same instances are still
        // the latest.
        assertTrue(now(LanguageSelectAct::class.java) === first && now(MainActivity::class.java) === main)
        // Rows 2 and 3 are Japanese and Korean; each pass checks the locale tag, the translated
        // title and the sent lang.
        for ((row, tag, title) in listOf(Triple(2, "ja", "言語"), Triple(3, "ko", "언어"))) {
            val lang = now(LanguageSelectAct::class.java)
            val list = lang.v<RecyclerView>(R.id.rv).rows()
            assertEquals(listOf("English", "简体中文", "日本語", "한국어"), list.texts(R.id.tv))
            list.getChildAt(row).performClick()
            // Lays the list out again so that the check boxes show the click.
            list.rows()
            // Exactly the clicked row is checked.
            assertEquals((0..3).map { it == row }, (0..3).map { list.getChildAt(it).findViewById<CheckBox>(R.id.cb)!!.isChecked })
            lang.click(R.id.tv_go)
            // Confirming recreates the language screen; waits until a newer instance is the latest
            // one.
            waitFor("recreated") { now(LanguageSelectAct::class.java) !== lang }
            assertEquals(tag, LanguageUtil.getLocale(App.INSTANCE)!!.language)
            assertEquals(title, now(LanguageSelectAct::class.java).title())
            assertEquals(tag, sentLang())
        }
        // MainActivity was recreated too, and its drawer shows the last choice, Korean.
        waitFor("main recreated") { now(MainActivity::class.java) !== main && now(MainActivity::class.java).drawer().childCount > 0 }
        assertEquals("한국어", now(MainActivity::class.java).drawer().texts(R.id.tv_right_text)[0])
    }

    @Test
    fun currencyIsSavedAndValuesUseItsRatio() {
        // Credits 10 SC to the new account so the assets page has a value to convert.
        server.credit(signedIn(), "SC", "10")
        val main = openMain()
        // Waits until the prices have given the second currency a positive USDT ratio.
        waitFor("prices") { CoinCalculateBean.list[1].usdtRatio.signum() > 0 }
        assertEquals("US dollar USD", main.drawer().texts(R.id.tv_right_text)[1])
        val same = main.fromDrawer(1, CoinCalculateSelectAct::class.java)
        same.click(R.id.tv_go)
        waitFor { true }
        // Confirming the currency already in use only finishes the screen: nothing is saved and
        // MainActivity stays.
        assertTrue(same.isFinishing && now(MainActivity::class.java) === main && !same.prefs.contains("coin_current"))
        val select = main.fromDrawer(1, CoinCalculateSelectAct::class.java)
        val list = select.v<RecyclerView>(R.id.rv).rows()
        assertEquals(listOf("US dollar USD", "Chinese yuan CNY", "Russian ruble RUB"), list.texts(R.id.tv).take(3))
        list.getChildAt(1).performClick()
        select.click(R.id.tv_go)
        assertTrue(select.isFinishing)
        assertEquals("cny", select.prefs.getString("coin_current", null))
        waitFor("main recreated") { now(MainActivity::class.java) !== main && now(MainActivity::class.java).drawer().childCount > 0 }
        val again = now(MainActivity::class.java)
        assertEquals("Chinese yuan CNY", again.drawer().texts(R.id.tv_right_text)[1])
        again.v<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.nav_assert
        val host = again.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // The first asset row must show the SC value converted to CNY with its symbol and four
        // decimals.
        waitFor("SC value in CNY") {
            (host.primaryNavigationFragment as? AssertFrag)?.view?.findViewById<RecyclerView>(R.id.rv)?.rows()
                ?.texts(R.id.tv_num_all_dollar)?.firstOrNull() == "\u2248 \uffe535.5000"
        }
        // Five units in each currency, shown with that currency's symbol and four decimals, using
        // the ratios loaded above.
        for ((code, value) in listOf("usdt" to "\u2248 $5.0000", "rub" to "\u2248 \u20bd450.0000", "krw" to "\u2248 \u20a96500.0000")) {
            CoinCalculateBean.current = CoinCalculateBean.list.first { it.codeName == code }
            assertEquals(value, BigDecimal(5).toCurrentValue())
        }
        // A saved currency that the list no longer has: the app starts in the first one.
        select.prefs.edit().putString("coin_current", "xyz").commit()
        // Koin refuses a second start, so it is stopped before App.onCreate reads the saved
        // currency again as on a fresh start.
        stopKoin()
        App.INSTANCE.onCreate()
        assertEquals("usdt", CoinCalculateBean.current.codeName)
    }
}
