package com.solvito.sports.account

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solvito.sports.AppTest
import com.solvito.sports.MainActivity
import com.solvito.sports.ui.login.LoginAct
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers of the account job tests: screens as the app opens them, typing, clicking, reading. */
abstract class Screens : AppTest() {
    val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Builds the screen the app started last, which must be a [cls]. */
    fun <T : Activity> opened(cls: Class<T>): T {
        val intent = app.nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The sign-in screen as the app opens it: MainActivity with no token. Its first replies (2006) come before
     * Robolectric creates LoginAct and restart MainActivity; those later starts are dropped.
     */
    fun openLogin(): LoginAct {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = generateSequence { app.nextStartedActivity }.last()
        assertEquals(LoginAct::class.java.name, first.component!!.className)
        return Robolectric.buildActivity(LoginAct::class.java, first).setup().get()
    }

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
    fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Activity.click(id: Int) = v<View>(id).performClick()
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    fun Dialog.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Dialog.click(id: Int) = v<View>(id).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for the next toast and returns it. */
    fun nextToast(): String {
        val before = ShadowToast.shownToastCount()
        waitFor("toast") { ShadowToast.shownToastCount() > before }
        return toast()!!
    }

    /** Waits for a shown dialog holding a view [id]. */
    fun dialogWith(id: Int): Dialog {
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }
}
