/*
 * Drives the launch path from SplashAct. It polls the main looper until the splash starts its next
 * screen, then builds that MainActivity from the started intent. It then drains every later start
 * to check that the sign-in screen is among them when no token is held. Both screens must be
 * finishing by the end.
 */
package com.solvito.sports

import android.os.Looper
import com.solvito.sports.ui.login.LoginAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashOpensMainWhichOpensLoginWithoutToken() {
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next = app.nextStartedActivity
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, idling the main looper every 50 ms so that the splash's delayed
        // start can run and be queued.
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            next = app.nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The calls MainActivity still makes without a token may restart it (forced logout) once
        // the replies come: the sign-in screen is among what it started.
        val started = generateSequence { app.nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), LoginAct::class.java.name in started)
        assertEquals(true, splash.isFinishing && main.isFinishing)
    }
}
