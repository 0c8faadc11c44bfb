package com.solvito.sports

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvito.sports.util.ActivityManager
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.koin.core.context.stopKoin
import stubs.server.ApiServer

/** Base of the job tests: the app against the stand-in API server, which starts once a JVM. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: ApiServer by lazy {
            // Port 0 lets the system pick a free port, and HttpClientModule reads the base URL
            // from this property.
            ApiServer.start(0).also { System.setProperty("sports.base.url", it.baseUrl()) }
        }
        /**
         * Starts from the clock and stays below a million, so it fits the six digits that newPhone
         * pads to.
         */
        private var accounts = System.nanoTime() % 1_000_000
    }

    @Before
    fun startServer() {
        // Read only so that the lazy server starts.
        server
        // The app's activity list is static: screens left open by an earlier test are dropped.
        ActivityManager.getInstance().finishAllActivity()
    }

    /** Each test's App starts Koin anew. */
    @After
    fun stopDi() {
        stopKoin()
    }

    val app get() = shadowOf(RuntimeEnvironment.getApplication())

    fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** The user allows the camera and storage when the app asks. */
    fun grantMedia() = app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A pull to refresh as the gesture ends: the layout spins and tells its listener. */
    fun SwipeRefreshLayout.pull() {
        // The spinner is set first, as a real gesture would; mListener is private, so it is read
        // by reflection.
        isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** A phone number (with region code 44) that no other test uses. */
    fun newPhone() = "447700" + (accounts++).toString().padStart(6, '0')

    /** Seeds an account and signs it in as the app stores a session: token in prefs and config. */
    fun signedIn(account: String = newPhone(), password: String = "pass1234", tradePassword: String = "trade123"): Int {
        val id = server.seedUser(account, password, tradePassword)
        val token = server.signIn(id)
        // commit, not apply, so the session is written before the test goes on.
        App.INSTANCE.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE).edit()
            .putString("token", token).putString("phone", account).putString("userId", id.toString()).commit()
        // The app also reads the token from App.config, so both places are set.
        App.config.token = token
        return id
    }

    /** Runs the main looper until [done] holds, as the app's io-thread replies arrive. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Replies are posted to the main looper, and idling runs them.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition met at the deadline still passes.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Gives the io threads time between checks.
            Thread.sleep(20)
        }
    }
}
