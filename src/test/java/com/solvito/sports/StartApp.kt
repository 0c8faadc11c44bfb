package com.solvito.sports

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The README's start command (not part of the suite: the name does not end in Test): runs the launcher
 * SplashAct against the stand-in server, follows the screens it starts to the first one that stays, and
 * prints that screen's class and its visible texts.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        var screen: Activity = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        while (true) {
            // A screen that moves on finishes within a few seconds (the splash after 3 s).
            val end = System.currentTimeMillis() + 5_000
            while (!screen.isFinishing && System.currentTimeMillis() < end) {
                Thread.sleep(50)
                // Polled every 50 ms so the splash timer and pending replies get to run before the
                // next check.
                waitFor { true }
            }
            // A screen still open after 5 s is taken as the one that stays.
            if (!screen.isFinishing) break
            // The screen it started is the first one; later starts come from replies that arrive before it exists.
            val next = generateSequence { app.nextStartedActivity }.last()
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("Screen: " + screen.javaClass.name)
        print(screen.window.decorView)
    }

    /**
     * Hidden views are skipped along with all their children.
     */
    private fun print(view: View) {
        if (!view.isShown) return
        // EditText is tested before TextView because every EditText is also a TextView.
        when (view) {
            is EditText -> println("EditText: \"${view.text}\" hint \"${view.hint ?: ""}\"")
            is TextView -> if (view.text.isNotEmpty()) println("TextView: ${view.text}")
            is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
    }
}
