/*
 * Checks binding a second contact from the drawer: a phone account binds an email, and an email
 * account binds a phone of a picked region. Each test sends a code through the screen, reads it
 * from the server's outbox with codeFor and submits it. It then reads the drawer row in the
 * MainActivity the app starts once the binding succeeds.
 */
package com.solvito.sports.account

import android.view.View
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.ui.option.InfoBindingAct
import com.solvito.sports.util.toMail
import com.solvito.sports.util.toPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BindingTest : Screens() {
    @Test
    fun phoneAccountBindsEmailFromTheDrawer() {
        val phone = newPhone()
        signedIn(phone)
        val main = openMain()
        // Drawer rows 5 and 6 hold the phone and the email; an unbound one reads "Not bound".
        assertEquals(listOf(phone.toPhone(), "Not bound"), main.drawer().texts(R.id.tv_right_text).subList(5, 7))
        main.drawer().getChildAt(5).performClick()
        // Tapping the phone row, which this account already has, starts no screen.
        assertNull(app.peekNextStartedActivity())
        val bind = main.fromDrawer(6, InfoBindingAct::class.java)
        // The binding screen hides the phone part when an email is to be bound.
        assertEquals(View.GONE, bind.v<View>(R.id.layout_phone).visibility)
        val mail = "b${newPhone()}@mail.test"
        bind.type(R.id.et_email, mail)
        val code = codeFor(mail, bind.v(R.id.tv_send_code))
        // A tap before the code is typed only shows this toast and leaves the screen open.
        assertEquals("Verification code", nextToast { bind.click(R.id.tv_go) })
        bind.type(R.id.et_code, code)
        assertEquals("Success", nextToast { bind.click(R.id.tv_go) })
        val again = opened(MainActivity::class.java)
        waitFor("drawer") { again.drawer().childCount > 0 }
        assertEquals(mail.toMail(), again.drawer().texts(R.id.tv_right_text)[6])
    }

    @Test
    fun emailAccountBindsPhoneOfAPickedRegion() {
        signedIn("m${newPhone()}@mail.test")
        val bind = openMain().fromDrawer(5, InfoBindingAct::class.java)
        pickRegion(bind, "Japan")
        assertEquals("+81 Japan", bind.text(R.id.tv_phone_region) + " " + bind.text(R.id.tv_region_name))
        // The full number keeps the region's 81 for the server and the drawer, while the field
        // gets it without that prefix, as the picked region supplies +81.
        val phone = "8190" + newPhone().takeLast(8)
        bind.type(R.id.et_phone, phone.removePrefix("81"))
        bind.type(R.id.et_code, codeFor(phone, bind.v(R.id.tv_send_code)))
        assertEquals("Success", nextToast { bind.click(R.id.tv_go) })
        val again = opened(MainActivity::class.java)
        waitFor("drawer") { again.drawer().childCount > 0 }
        assertEquals(phone.toPhone(), again.drawer().texts(R.id.tv_right_text)[5])
    }
}
