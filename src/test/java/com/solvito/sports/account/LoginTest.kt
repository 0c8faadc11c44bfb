package com.solvito.sports.account

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : Screens() {
    @Test
    fun signInByPhoneOpensMainWithDrawer() {
        val phone = newPhone()
        val id = server.seedUser(phone, "pass1234", "trade123")
        val login = openLogin()
        login.type(R.id.et_phone, phone.removePrefix("44"))
        login.type(R.id.et_password, "pass1234")
        login.click(R.id.tv_go)
        val verify = dialogWith(R.id.et_dialog_code)
        verify.click(R.id.dialog_send_code)
        waitFor("code") { server.lastCode(phone) != null }
        verify.type(R.id.et_dialog_code, server.lastCode(phone)!!)
        verify.click(R.id.sure_to_go)
        waitFor("main") { app.peekNextStartedActivity() != null }
        val main = opened(MainActivity::class.java)
        waitFor("drawer") { main.text(R.id.tv_id) == id.toString() }
        val rv = main.v<RecyclerView>(R.id.rv_left_nav)
        println("rows " + rv.adapter?.itemCount + " children " + rv.childCount)
    }
}
