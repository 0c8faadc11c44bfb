/*
 * Covers ending a session: signing out from AboutUsAct, a token the server refuses when
 * MainActivity starts, and BaseObserver's handling of error codes. In each tested ending the
 * session token is emptied in memory and the screen finishes. A restart of MainActivity then leads
 * to LoginAct, since no token is left.
 */
package com.solvito.sports.account

import com.solvito.sports.App
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.ui.option.AboutUsAct
import com.solvito.sports.util.ApiErrorException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : Screens() {
    @Test
    fun aboutShowsTheVersionAndSignOutOpensLogin() {
        signedIn()
        val main = openMain()
        val about = main.fromDrawer(8, AboutUsAct::class.java)
        // The version appears in two labels, with and without the prefix.
        assertEquals("Version:1.1.1", about.text(R.id.tv_version))
        assertEquals("1.1.1", about.text(R.id.tv_version_1))
        about.click(R.id.layout_sign_out)
        assertEquals("", App.config.token)
        assertEquals("", about.prefs.getString("token", null))
        opened(LoginAct::class.java)
        assertTrue(main.isFinishing && about.isFinishing)
    }

    @Test
    fun aSessionTheServerRefusesIsClearedAndTheAppStartsAgainAtLogin() {
        signedIn()
        App.config.token = "expired"
        val main = build(MainActivity::class.java)
        // With the refused token, MainActivity's first calls fail and their handler finishes it.
        waitFor("logout") { main.isFinishing }
        assertEquals("", App.config.token)
        // Here the saved token is removed, not set to an empty string as on sign-out.
        assertNull(main.prefs.getString("token", null))
        // Drains every queued start and keeps the last, which must restart MainActivity.
        val restart = generateSequence { app.nextStartedActivity }.last()
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        build(MainActivity::class.java, restart)
        assertEquals(LoginAct::class.java.name, generateSequence { app.nextStartedActivity }.last().component!!.className)
    }

    @Test
    fun listedCodesEndTheSessionOthersShowTheMessage() {
        // Calls onError directly with an ApiErrorException of the given code on an observer bound
        // to the given screen, with no request made.
        fun fail(code: Int, on: android.content.Context) =
            object : BaseObserver<String>(on) { override fun onSuccess(t: BaseModel<String>) {} }.onError(ApiErrorException(code, "refused $code"))
        // Each of these codes ends the session: the screen finishes, the token is emptied and
        // MainActivity is started; signedIn gives each round a fresh token.
        for (code in listOf(2006, 2011, 7200, 8359, 8361)) {
            signedIn()
            val about = build(AboutUsAct::class.java)
            fail(code, about)
            assertTrue(about.isFinishing)
            assertEquals("", App.config.token)
            assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        }
        signedIn()
        val about = build(AboutUsAct::class.java)
        // Any other code only shows its message as a toast, keeping the screen and the token.
        assertEquals("refused 1005", nextToast { fail(1005, about) })
        assertFalse(about.isFinishing)
        assertTrue(App.config.token.isNotEmpty())
        val login = build(LoginAct::class.java)
        // On LoginAct a session-ending code neither finishes the screen nor clears the token.
        fail(2006, login)
        assertFalse(login.isFinishing)
        assertTrue(App.config.token.isNotEmpty())
    }
}
