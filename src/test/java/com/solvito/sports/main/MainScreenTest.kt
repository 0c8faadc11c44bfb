/*
 * Job tests of MainActivity: the account header, the bottom tabs, the drawer rows and the app
 * update flow. openMain from MainScreens signs in, starts the step service and waits until the
 * drawer list and the cached prices exist; opened builds the screen a click started, and
 * MainScreens closes every built screen after each test. The version the server publishes decides
 * whether an update dialog appears when the activity resumes, so currentVersion publishes code 21
 * again after each test.
 */
package com.solvito.sports.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.solvito.sports.R
import com.solvito.sports.ui.asserts.AssertFrag
import com.solvito.sports.ui.chain.ChainFragment
import com.solvito.sports.ui.home.HomeFragment
import com.solvito.sports.ui.option.AboutUsAct
import com.solvito.sports.ui.option.CoinCalculateSelectAct
import com.solvito.sports.ui.option.HelpCenterAct
import com.solvito.sports.ui.option.InfoBindingAct
import com.solvito.sports.ui.option.InviteFriendAct
import com.solvito.sports.ui.option.LanguageSelectAct
import com.solvito.sports.ui.option.SafeCenterAct
import com.solvito.sports.ui.option.SystemMessageAct
import com.solvito.sports.ui.quotation.QuotationFragment
import com.solvito.sports.ui.sport.SportFrag
import com.solvito.sports.util.FileUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MainScreenTest : MainScreens() {
    /**
     * Code 21 asks for no update (see the last test), so a newer version published by one test
     * cannot open a dialog in the next test.
     */
    @After
    fun currentVersion() = server.publishVersion(21, "1.1.1", "")

    @Test
    fun mainShowsAccountTabsAndDrawerRowsThatOpenTheirScreens() {
        val phone = newPhone()
        val main = openMain(phone)
        assertEquals("$userId", main.text(R.id.tv_id))
        // The account shows its first three characters, four stars and the last four digits of the
        // phone.
        assertEquals("447****" + phone.takeLast(4), main.text(R.id.tv_account))
        assertEquals("0.5000", main.prefs.getString("SC_USDT", null))
        waitFor("minimum amounts") { main.prefs.getString("SAS_min", null) == "10.0000" }

        val tabs = listOf(R.id.nav_assert to AssertFrag::class.java, R.id.nav_quotation to QuotationFragment::class.java,
            R.id.nav_chain to ChainFragment::class.java, R.id.nav_sport to SportFrag::class.java, R.id.nav_home to HomeFragment::class.java)
        for ((item, shown) in tabs) {
            assertEquals(shown, main.tab(item).javaClass)
            // Of the tabs, only Sport is checked for the top bar title.
            if (item == R.id.nav_sport) assertEquals(main.getString(R.string.title_sport), main.barTitle())
        }

        // The first child of the top bar opens the drawer.
        main.v<ViewGroup>(R.id.topBar).getChildAt(0).performClick()
        val drawer = main.v<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides in as the screen is drawn: frames of 20 ms.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        val rows = main.rows(R.id.rv_left_nav)
        // Row 9 of the drawer shows the version name.
        assertEquals("1.1.1", rows.texts(R.id.tv_right_text)[9])
        val opens = listOf(LanguageSelectAct::class.java, CoinCalculateSelectAct::class.java, SafeCenterAct::class.java,
            HelpCenterAct::class.java, InviteFriendAct::class.java, null, InfoBindingAct::class.java,
            SystemMessageAct::class.java, AboutUsAct::class.java, null)
        // A null entry means the row starts no screen: row 5 holds the phone, which this account
        // already has, and row 9 holds the version.
        opens.forEachIndexed { i, screen ->
            rows.getChildAt(i).performClick()
            assertEquals("row $i", screen?.name, app.nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun drawerOffersBindingOnlyForWhatTheAccountLacks() {
        val mail = "u${newPhone()}@mail.test"
        val main = openMain(mail)
        // An email keeps its first character and its domain.
        assertEquals("u***@mail.test", main.text(R.id.tv_account))
        val rows = main.rows(R.id.rv_left_nav)
        // Row 5 offers phone binding because the account lacks a phone; row 6 shows the bound
        // email and opens nothing.
        assertEquals(listOf(main.getString(R.string.not_binding), "u***@mail.test"), rows.texts(R.id.tv_right_text).subList(5, 7))
        rows.getChildAt(6).performClick()
        assertNull(app.nextStartedActivity)
        rows.getChildAt(5).performClick()
        // The binding screen gets type 0 for the phone.
        assertEquals(0, opened(InfoBindingAct::class.java).intent.getIntExtra("type", -1))
    }

    @Test
    fun newerVersionIsDownloadedFromTheServerAndInstalled() {
        server.publishVersion(22, "1.2.0", "Faster steps")
        val main = openMain()
        waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.update_find_new_version) + "1.2.0\nFaster steps", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Without storage access the download does not start, and the same dialog is still the
        // latest one.
        assertEquals("no download without storage access", ask, ShadowAlertDialog.getLatestAlertDialog())
        grantMedia()
        // this.main is the ActivityController from MainScreens, not the local activity; pause and
        // resume make the app check the version again.
        this.main.pause().resume()
        waitFor("asked again") { ShadowAlertDialog.getLatestAlertDialog() !== ask }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val download = ShadowAlertDialog.getLatestAlertDialog()
        val install = download.v<TextView>(R.id.tv_download_install)
        waitFor("download") { install.visibility == View.VISIBLE }
        assertEquals("100%", download.v<TextView>(R.id.tv_download_per).text.toString())
        // The whole 256 KiB file served by the test server is saved as sports.apk in the cache
        // directory.
        assertEquals(256 * 1024L, File(FileUtil.getDefaultCacheDir(), "sports.apk").length())
        install.performClick()
        val intent = app.nextStartedActivity
        // Installing opens the apk through the app's file provider with the package MIME type.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.solvito.sports.fileprovider", intent.data!!.authority)
        assertEquals("sports.apk", intent.data!!.lastPathSegment)
    }

    @Test
    fun onlyAHigherVersionCodeAsksForTheUpdate() {
        // With trampoline as the IO scheduler, the version check runs within resume, so one idle
        // is enough before the dialog is read.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        openMain()
        // Codes 20 and 21 are not newer than the app and ask for nothing; only 22 shows the
        // dialog.
        for ((code, asks) in listOf(20 to false, 21 to false, 22 to true)) {
            server.publishVersion(code, "v$code", "")
            main.pause().resume()
            idle()
            assertEquals("code $code", asks, ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
        }
    }
}
