/*
 * Drives each option screen reached from the main drawer and checks what it shows against the
 * replies of the test server, then how taps on it behave. Each test finds views by id and waits
 * with waitFor for lists that load asynchronously. The server fixture can fail a single request,
 * which shows that a pull-to-refresh still ends when its reload is refused.
 */
package com.solvito.sports.main

import android.content.ClipboardManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solvito.sports.R
import com.solvito.sports.ui.login.ForgetPasswordAct
import com.solvito.sports.ui.option.HelpCenterAct
import com.solvito.sports.ui.option.InviteFriendAct
import com.solvito.sports.ui.option.SafeCenterAct
import com.solvito.sports.ui.option.SystemMessageAct
import com.solvito.sports.ui.option.fragment.MsgFragment
import com.solvito.sports.util.FileUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OptionScreensTest : MainScreens() {
    @Test
    fun systemMessagesListTheNoticesUnderThreeTabs() {
        val act = fromDrawer(7, SystemMessageAct::class.java)
        val tabs = act.v<TabLayout>(R.id.tab_layout)
        assertEquals(listOf(R.string.msg_all, R.string.msg_system, R.string.msg_activity).map { act.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The pager keeps several MsgFragment pages attached, and only the resumed one is the tab
        // on screen, so its view holds the list the assertions read.
        val page = act.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().first { it.isResumed }.requireView()
        val list = page.v<View>(R.id.rv)
        // Rows are bound only after the reply arrives, so reading titles before three rows exist
        // would compare against an empty list.
        waitFor("notices") { list.rows().childCount == 3 }
        assertEquals(listOf("Welcome", "C2C trading", "Node pools"), list.rows().texts(R.id.tv_title))
        assertEquals("Walk every day and claim your step rewards on the home page.", list.rows().getChildAt(0).text(R.id.tv_message))
        // autoLoadMore starts a load only when loading more is possible, so false shows that this
        // list offers no further pages.
        assertFalse(page.v<SmartRefreshLayout>(R.id.refresh).autoLoadMore())
        // The next broadcast request is refused, so the pull below takes the error path. Waiting
        // on isRefreshing then proves the spinner is dismissed even though no data came back.
        server.refuseNext("banner/get_broadcast")
        page.v<SmartRefreshLayout>(R.id.refresh).pull()
        waitFor("failed refresh ends") { !page.v<SmartRefreshLayout>(R.id.refresh).isRefreshing }
        // Tab 1 keeps the first two notices and tab 2 the third, both taken from the all tab's
        // list. Each selection resumes a different page, so the list view is looked up again on
        // every pass.
        for ((tab, titles) in listOf(1 to listOf("Welcome", "C2C trading"), 2 to listOf("Node pools"))) {
            tabs.getTabAt(tab)!!.select()
            val shown = act.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().first { it.isResumed }.requireView().v<View>(R.id.rv)
            waitFor("tab $tab") { shown.rows().texts(R.id.tv_title) == titles }
        }
    }

    @Test
    fun helpCenterOpensTitlesToTheirContent() {
        val act = fromDrawer(3, HelpCenterAct::class.java)
        val blocks = act.v<View>(R.id.rv)
        // Each top-level row holds its own nested list, and entries(n) returns the rows of the
        // n-th block's inner list.
        fun entries(block: Int) = blocks.rows().getChildAt(block).v<View>(R.id.help_list).rows()
        waitFor("topics") { blocks.rows().childCount == 1 }
        assertEquals(listOf("Account", "Assets"), entries(0).texts(R.id.text))
        // Tapping a topic adds a second block that lists that topic's questions.
        entries(0).getChildAt(0).performClick()
        waitFor("questions") { blocks.rows().childCount == 2 }
        assertEquals(listOf("How do I sign in?", "I forgot my password"), entries(1).texts(R.id.text))
        // Tapping a question appends a third block whose help_title holds the answer. It is read
        // right after the click with no wait, so no further load is involved.
        entries(1).getChildAt(1).performClick()
        assertEquals("Use Forgot password on the sign-in page; a code is sent to you.", blocks.rows().getChildAt(2).text(R.id.help_title))
    }

    @Test
    fun inviteShowsCodeUrlAndQrCodeCopiesAndSavesOnce() {
        val act = fromDrawer(4, InviteFriendAct::class.java)
        waitFor("invite code") { act.text(R.id.tv_invite_id).isNotEmpty() }
        val code = act.text(R.id.tv_invite_id)
        // The shown link is the server base URL plus the apk path, with the invite code as a query
        // parameter.
        val url = server.baseUrl() + "files/sports.apk?inviteCode=" + code
        assertEquals(url, act.text(R.id.tv_invite_url))
        val qr = (act.v<ImageView>(R.id.iv_invite_qr_code).drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels are copied row by row so ZXing can decode the QR image back to
        // text and compare it with the link.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text)
        val clipboard = act.getSystemService(ClipboardManager::class.java)!!
        // iv_copy puts the bare invite code on the clipboard and tv_copy the whole link, each
        // replacing the primary clip.
        act.click(R.id.iv_copy)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        act.click(R.id.tv_copy)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(act.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast())
        // Media access is granted before saving. Two taps on save must still leave just one
        // sports_invite file in the cache directory.
        grantMedia()
        act.click(R.id.tv_save)
        act.click(R.id.tv_save)
        assertEquals(1, File(FileUtil.getDefaultCacheDir()).list()!!.count { it.startsWith("sports_invite") })
        assertEquals(act.getString(R.string.success_save_to) + "/SDCard/sports/sports_invite.jpg", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun safeCenterOpensThePasswordChangeOncePerTap() {
        val act = fromDrawer(2, SafeCenterAct::class.java)
        assertEquals(act.getString(R.string.password_modify), act.barTitle())
        // Two quick taps must start the password screen once; after opened accepts the first
        // start, no second start may remain queued.
        act.click(R.id.layout_change_password)
        act.click(R.id.layout_change_password)
        opened(ForgetPasswordAct::class.java)
        assertNull(app.nextStartedActivity)
    }
}
