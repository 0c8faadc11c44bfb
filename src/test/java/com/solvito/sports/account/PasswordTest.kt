/*
 * Covers password reset on ForgetPasswordAct, reached from the sign-in screen or from the safe
 * center in the drawer. A reset needs the sent code and two matching passwords. From sign-in the
 * reset returns to LoginAct, where the new password leads to the verify dialog. From the safe
 * center it also clears the session token.
 */
package com.solvito.sports.account

import com.google.android.material.tabs.TabLayout
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.ui.login.ForgetPasswordAct
import com.solvito.sports.ui.option.SafeCenterAct
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordTest : Screens() {
    @Test
    fun resetFromLoginThenSignInWithTheNewPassword() {
        val phone = newPhone()
        server.seedUser(phone, "old12345", "trade123")
        val login = openLogin()
        login.click(R.id.tv_forget_password)
        val reset = opened(ForgetPasswordAct::class.java)
        reset.type(R.id.et_phone, phone.removePrefix("44"))
        reset.type(R.id.et_code, codeFor(phone, reset.v(R.id.tv_send_code)))
        reset.type(R.id.et_password, "new12345")
        reset.type(R.id.et_password_repeat, "new12345")
        assertEquals("success", nextToast { reset.click(R.id.tv_go) })
        assertTrue(reset.isFinishing)
        login.type(R.id.et_phone, phone.removePrefix("44"))
        login.type(R.id.et_password, "new12345")
        login.click(R.id.tv_go)
        // Reaching the verify dialog shows the server accepted the new password.
        dialogWith(R.id.et_dialog_code)
    }

    @Test
    fun differingPasswordsAreRefusedAndAResetFromSafeCenterEndsTheSession() {
        // The scheduler is set before the screens start, so the second tap can be let through by
        // moving time one second.
        clock
        val mail = "p${newPhone()}@mail.test"
        signedIn(mail)
        openMain().fromDrawer(2, SafeCenterAct::class.java).click(R.id.layout_change_password)
        val reset = opened(ForgetPasswordAct::class.java)
        reset.v<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        reset.type(R.id.et_email, mail)
        reset.type(R.id.et_code, codeFor(mail, reset.v(R.id.tv_send_code)))
        reset.type(R.id.et_password, "new12345")
        reset.type(R.id.et_password_repeat, "new12346")
        // Differing passwords are caught on the screen, which stays open.
        assertEquals("Passwords do not match", nextToast { reset.click(R.id.tv_go) })
        assertFalse(reset.isFinishing)
        clock.advanceTimeBy(1, SECONDS)
        reset.type(R.id.et_password_repeat, "new12345")
        assertEquals("success", nextToast { reset.click(R.id.tv_go) })
        // The token is cleared in memory and saved in prefs as an empty string rather than
        // removed.
        assertEquals("", App.config.token)
        assertEquals("", reset.prefs.getString("token", null))
    }
}
