package com.solvito.sports.account

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvito.sports.AppTest
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.step.service.StepService
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.ui.login.RegionSelectAct
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers of the account job tests: screens as the app opens them, typing, clicking, reading. */
abstract class Screens : AppTest() {
    /**
     * Every built screen in build order. now() searches it, and closeScreens tears it down.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Time of the app's timers (click throttles, code countdowns), moved by hand; set before the screens start. */
    val clock by lazy { TestScheduler().also { t -> RxJavaPlugins.setComputationSchedulerHandler { t } } }

    @Before
    fun bindSteps() {
        // Robolectric answers bindService with a null name unless told which service is bound.
        app.setComponentNameAndServiceForBindService(ComponentName(RuntimeEnvironment.getApplication(), StepService::class.java),
            Robolectric.setupService(StepService::class.java).onBind(Intent()))
    }

    @After
    fun closeScreens() {
        // Screens are torn down newest first, so each goes before the one under it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        RxJavaPlugins.reset()
    }

    /**
     * Records the controller so that now() can find the screen and closeScreens can tear it down.
     */
    fun <T : Activity> build(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

    /** The live [cls] screen: the last built, or its recreation. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> now(cls: Class<T>): T = screens.last { cls.isInstance(it.get()) }.get() as T

    /** Builds the screen the app started last, which must be a [cls]. */
    fun <T : Activity> opened(cls: Class<T>): T {
        // nextStartedActivity takes the intent off the queue. A null or different class fails the
        // assert.
        val intent = app.nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return build(cls, intent)
    }

    /**
     * The sign-in screen as the app opens it: MainActivity with no token. Its first replies (2006) come before
     * Robolectric creates LoginAct and restart MainActivity; those later starts are dropped.
     */
    fun openLogin(): LoginAct {
        build(MainActivity::class.java)
        // last throws if MainActivity started nothing.
        val first = generateSequence { app.nextStartedActivity }.last()
        assertEquals(LoginAct::class.java.name, first.component!!.className)
        return build(LoginAct::class.java, first)
    }

    /** MainActivity of a signed-in account once user_info has filled the drawer. */
    fun openMain(): MainActivity = build(MainActivity::class.java).also { main ->
        waitFor("drawer") { main.drawer().childCount > 0 }
    }

    /** Opens the screen of drawer row [row]. */
    fun <T : Activity> MainActivity.fromDrawer(row: Int, cls: Class<T>): T {
        drawer().getChildAt(row).performClick()
        return opened(cls)
    }

    /** The drawer rows, laid out so that they exist as views. */
    fun MainActivity.drawer() = v<RecyclerView>(R.id.rv_left_nav).rows()

    /**
     * Measures exactly 1080 px wide by height. A RecyclerView creates rows only for that height,
     * and 4000 fits every list these tests read.
     */
    fun <T : View> T.rows(height: Int = 4000) = also {
        it.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, height)
    }

    fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }
    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
    fun Dialog.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Dialog.click(id: Int) = v<View>(id).performClick()

    /** Picks region [name] on the region screen that [from] opens, and hands the result back as Android would. */
    fun pickRegion(from: Activity, name: String) {
        from.click(R.id.layout_phone)
        val region = opened(RegionSelectAct::class.java)
        val list = region.v<RecyclerView>(R.id.rv_region)
        waitFor("regions") { list.rows().childCount > 0 }
        // All regions must be laid out as rows for indexOf to find the name.
        list.getChildAt(list.texts(R.id.tv_region_name).indexOf(name)).performClick()
        // Robolectric does not pass a result back by itself, so the region screen's result is
        // handed to from here.
        shadowOf(from).receiveResult(region.intent, shadowOf(region).resultCode, shadowOf(region).resultIntent)
    }

    /** Waits for the next toast and returns it. */
    fun nextToast(after: () -> Unit): String {
        // The count is taken before the action so that an earlier toast is not returned.
        val before = ShadowToast.shownToastCount()
        after()
        waitFor("toast") { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Waits for a shown dialog holding a view [id]. */
    fun dialogWith(id: Int): Dialog {
        // The latest dialog counts only while it is showing and holds the view.
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Sends a code with [send] and waits until the server's outbox holds a new one for [target] and the app counts down. */
    fun codeFor(target: String, send: View): String {
        // The code already in the outbox is noted, so a resend to the same target waits for a
        // different one.
        val before = server.lastCode(target)
        send.performClick()
        // A disabled send button means the countdown has started.
        waitFor("code") { !send.isEnabled && server.lastCode(target).let { it != null && it != before } }
        return server.lastCode(target)
    }
}
