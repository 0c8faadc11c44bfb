package com.solvito.sports.main

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solvito.sports.AppTest
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.step.service.StepService
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Helpers of the main screen job tests: screens as the app opens them, the step sensor, rows, texts. */
abstract class MainScreens : AppTest() {
    val context: Context get() = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<*>>()
    private var service: ServiceController<StepService>? = null
    lateinit var main: ActivityController<MainActivity>
    lateinit var steps: StepService
    var userId = 0

    @After
    fun closeScreens() {
        // Screens are torn down newest first, each through pause, stop and destroy.
        screens.reversed().forEach { it.pause().stop().destroy() }
        service?.destroy()
        // Sticky events outlive the activities and would reach the next test's screens.
        EventBus.getDefault().removeAllStickyEvents()
        RxJavaPlugins.reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The step service on a host with a step counter, bound as the system would bind it on the app's request. */
    fun startSteps(): StepService {
        // A step counter sensor is added before the service is created, so it is already present
        // when the service starts.
        shadowOf(context.getSystemService(SensorManager::class.java)!!).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        service = Robolectric.buildService(StepService::class.java).create()
        steps = service!!.get()
        // Robolectric answers bindService with a null name unless told which service is bound;
        // this binds the same service instance the tests drive.
        app.setComponentNameAndServiceForBindService(ComponentName(context, StepService::class.java), steps.onBind(Intent()))
        return steps
    }

    /** The step sensor reports [total] steps since boot. */
    fun walk(total: Int) = shadowOf(context.getSystemService(SensorManager::class.java)!!)
        .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
            .setValues(floatArrayOf(total.toFloat())).build())

    /** MainActivity of a signed-in account, once user_info has filled the drawer and prices are cached. */
    fun openMain(account: String = newPhone()): MainActivity {
        userId = signedIn(account)
        startSteps()
        // Every screen built is recorded so closeScreens can destroy it after the test.
        main = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup()
        val act = main.get()
        // Both the drawer rows (from user_info) and the cached SC_USDT price arrive
        // asynchronously.
        waitFor("drawer and prices") { act.rows(R.id.rv_left_nav).childCount > 0 && act.prefs.contains("SC_USDT") }
        return act
    }

    /** Opens the screen of drawer row [row]. */
    fun <T : Activity> fromDrawer(row: Int, cls: Class<T>): T {
        openMain().rows(R.id.rv_left_nav).getChildAt(row).performClick()
        return opened(cls)
    }

    /** Builds the screen the app started last, which must be a [cls]. */
    fun <T : Activity> opened(cls: Class<T>): T {
        val intent = app.nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        // Unlike the asset helpers, this records the screen for teardown.
        return Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()
    }

    /** Picks a bottom navigation tab and returns the fragment shown. */
    fun MainActivity.tab(item: Int): Fragment {
        findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = item
        // Navigation commits on the main looper, so it must be idle before the shown fragment is
        // read.
        idle()
        return supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
    }

    /** The list [id] laid out, so that its rows exist as views. */
    fun Activity.rows(id: Int) = findViewById<View>(id)!!.rows()

    /**
     * RecyclerView makes row views only when laid out; 1080 × 4000 px fits every row these tests
     * read.
     */
    fun View.rows(): RecyclerView = (this as RecyclerView).also {
        it.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 4000)
    }

    fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
    fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).text(id) }
    /**
     * Child 0 of the top bar opens the drawer and child 1 is the title.
     */
    fun Activity.barTitle() = (findViewById<ViewGroup>(R.id.topBar)!!.getChildAt(1) as TextView).text.toString()
}
