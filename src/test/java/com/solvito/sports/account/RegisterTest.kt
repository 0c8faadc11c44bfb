/*
 * Covers RegisterAct, opened from the sign-in screen. One test registers by phone with an inviter
 * id and then signs in with the new password up to the verify dialog. The other registers by
 * email, where the button needs every field and a wrong code is refused with the server's message.
 */
package com.solvito.sports.account

import android.widget.Button
import com.google.android.material.tabs.TabLayout
import com.solvito.sports.R
import com.solvito.sports.ui.login.RegisterAct
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterTest : Screens() {
    @Test
    fun registerByPhoneWithInviterThenSignIn() {
        val inviter = server.seedUser(newPhone(), "pass1234", "trade123")
        val phone = newPhone()
        val login = openLogin()
        login.click(R.id.tv_register)
        val register = opened(RegisterAct::class.java)
        register.type(R.id.et_phone, phone.removePrefix("44"))
        register.type(R.id.et_code, codeFor(phone, register.v(R.id.tv_send_code)))
        register.type(R.id.et_password, "new12345")
        // The inviter id is the one seedUser returned for another account.
        register.type(R.id.et_inviter_id, inviter.toString())
        assertEquals("success", nextToast { register.click(R.id.tv_go) })
        assertTrue(register.isFinishing)
        login.type(R.id.et_phone, phone.removePrefix("44"))
        login.type(R.id.et_password, "new12345")
        login.click(R.id.tv_go)
        // Reaching the verify dialog shows the new account and password are accepted.
        dialogWith(R.id.et_dialog_code)
    }

    @Test
    fun registerByEmailNeedsEveryFieldAndTheSentCode() {
        clock
        val mail = "r${newPhone()}@mail.test"
        openLogin().click(R.id.tv_register)
        val register = opened(RegisterAct::class.java)
        register.v<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        register.type(R.id.et_email, mail)
        val code = codeFor(mail, register.v(R.id.tv_send_code))
        register.type(R.id.et_password, "new12345")
        register.type(R.id.et_code, "x$code")
        // With the inviter field still empty the button stays disabled, although the code and
        // password are filled.
        assertFalse(register.v<Button>(R.id.tv_go).isEnabled)
        register.type(R.id.et_inviter_id, server.seedUser(newPhone(), "pass1234", "trade123").toString())
        // The code with an extra leading x is refused with the server's message.
        assertEquals("wrong or expired verification code", nextToast { register.click(R.id.tv_go) })
        // Moves time one second so the button's click throttle lets the next tap through.
        clock.advanceTimeBy(1, SECONDS)
        register.type(R.id.et_code, code)
        assertEquals("success", nextToast { register.click(R.id.tv_go) })
        // Seeding the same email now throws, which shows the registration stored the account.
        assertThrows(RuntimeException::class.java) { server.seedUser(mail, "other123", "trade123") }
    }
}
