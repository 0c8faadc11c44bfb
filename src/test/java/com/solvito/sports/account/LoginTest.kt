/*
 * Covers the sign-in screen: phone and email tabs, a verify dialog that sends a code and opens
 * MainActivity on the right one, refusals that show the server's message, the button's enabled
 * state and the resend countdown. Tests that check toasts or the countdown read clock first. The
 * app's timers then run on the hand-moved scheduler from the moment the screens start.
 */
package com.solvito.sports.account

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.solvito.sports.App
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.util.toMail
import com.solvito.sports.util.toPhone
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : Screens() {
    /** Types the account and password and taps sign in. */
    private fun LoginAct.signIn(account: String, password: String) {
        // An account with @ goes to the email field, any other to the phone field with a leading
        // 44 removed, so the field holds the number without that country prefix.
        if (account.contains("@")) type(R.id.et_email, account) else type(R.id.et_phone, account.removePrefix("44"))
        type(R.id.et_password, password)
        click(R.id.tv_go)
    }

    /** Sends the code from the verify dialog, enters it and returns the MainActivity that opens. */
    private fun enterCode(account: String): MainActivity {
        val verify = dialogWith(R.id.et_dialog_code)
        // The dialog names the account in the forms toMail or toPhone give, the same ones the
        // drawer shows.
        assertEquals(if ("@" in account) account.toMail() else account.toPhone(), verify.v<TextView>(R.id.dialog_account).text)
        verify.type(R.id.et_dialog_code, codeFor(account, verify.v(R.id.dialog_send_code)))
        verify.click(R.id.sure_to_go)
        // Only peeks at the queued start, so that opened can still take it.
        waitFor("main") { app.peekNextStartedActivity() != null }
        return opened(MainActivity::class.java)
    }

    @Test
    fun signInByPhoneWithTheSentCodeOpensMainWithDrawer() {
        val phone = newPhone()
        val id = server.seedUser(phone, "pass1234", "trade123")
        openLogin().signIn(phone, "pass1234")
        val main = enterCode(phone)
        waitFor("drawer") { main.drawer().childCount > 0 }
        assertEquals(id.toString(), main.text(R.id.tv_id))
        assertEquals(phone.toPhone(), main.text(R.id.tv_account))
        assertEquals(listOf(phone.toPhone(), "Not bound"), main.drawer().texts(R.id.tv_right_text).subList(5, 7))
        // The token held in memory must also be saved in prefs under "token".
        assertEquals(App.config.token, main.prefs.getString("token", ""))
    }

    @Test
    fun signInByEmailTab() {
        val mail = "s${newPhone()}@mail.test"
        server.seedUser(mail, "pass1234", "trade123")
        val login = openLogin()
        login.v<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        login.signIn(mail, "pass1234")
        assertEquals("Email verification", dialogWith(R.id.et_dialog_code).v<TextView>(R.id.dialog_title).text)
        val main = enterCode(mail)
        waitFor("drawer") { main.text(R.id.tv_account) == mail.toMail() }
    }

    @Test
    fun wrongPasswordOrCodeIsRefusedWithTheServersMessage() {
        // Reading clock installs the TestScheduler before openLogin builds any screen.
        clock
        val phone = newPhone()
        server.seedUser(phone, "pass1234", "trade123")
        val login = openLogin()
        assertEquals("wrong account or password", nextToast { login.signIn(phone, "pass9999") })
        // Moves time one second so the button's click throttle lets the next tap through.
        clock.advanceTimeBy(1, SECONDS)
        login.signIn(phone, "pass1234")
        val verify = dialogWith(R.id.et_dialog_code)
        // Confirming with an empty code field only shows this toast.
        assertEquals("Verification code", nextToast { verify.click(R.id.sure_to_go) })
        verify.type(R.id.et_dialog_code, "123456")
        assertEquals("wrong or expired verification code", nextToast { verify.click(R.id.sure_to_go) })
        // None of the refused attempts started a screen.
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun buttonNeedsAccountAndPasswordOfTheChosenTab() {
        val login = openLogin()
        val go = login.v<Button>(R.id.tv_go)
        // The button stays disabled until both fields of the current tab hold text.
        assertFalse(go.isEnabled)
        login.type(R.id.et_phone, "7700900000")
        assertFalse(go.isEnabled)
        login.type(R.id.et_password, "pass1234")
        assertTrue(go.isEnabled)
        login.v<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals(View.GONE, login.v<View>(R.id.layout_phone).visibility)
        assertEquals(View.VISIBLE, login.v<View>(R.id.et_email).visibility)
        // On the email tab the button is checked against the empty email field, although the phone
        // field still has text.
        assertFalse(go.isEnabled)
        login.type(R.id.et_email, "a@mail.test")
        assertTrue(go.isEnabled)
        login.v<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // Text of only blanks counts as empty.
        login.type(R.id.et_phone, " ")
        assertFalse(go.isEnabled)
    }

    @Test
    fun sentCodeBlocksResendUntilTheCountdownEnds() {
        clock
        val phone = newPhone()
        server.seedUser(phone, "pass1234", "trade123")
        openLogin().signIn(phone, "pass1234")
        val send = dialogWith(R.id.et_dialog_code).v<TextView>(R.id.dialog_send_code)
        codeFor(phone, send)
        // triggerActions runs the scheduler actions already due; right after sending, the label
        // shows 60 s.
        waitFor("countdown") { clock.triggerActions(); send.text == "60 s" }
        assertFalse(send.isEnabled)
        // Worked timing: 60 s at the send, 2 s after 58 s, and after 59 s the button is enabled
        // again and reads "Send code", so no "1 s" label is awaited.
        clock.advanceTimeBy(58, SECONDS)
        waitFor("58 s later") { send.text == "2 s" }
        assertFalse(send.isEnabled)
        clock.advanceTimeBy(1, SECONDS)
        waitFor("end") { send.isEnabled }
        assertEquals("Send code", send.text)
    }
}
