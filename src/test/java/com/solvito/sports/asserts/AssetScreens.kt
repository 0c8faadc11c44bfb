package com.solvito.sports.asserts

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.solvito.sports.App
import com.solvito.sports.AppTest
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.step.service.StepService
import com.solvito.sports.ui.asserts.AssertFrag
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers of the asset job tests: the Assets tab and the screens it opens, dialogs, other accounts. */
abstract class AssetScreens : AppTest() {
    /**
     * One day as 24 × 3600 = 86400 seconds; the tests pass multiples of it to server.advance.
     */
    val day = 24 * 3600L

    /** The Assets tab as a signed-in user reaches it: MainActivity, then the tab. */
    fun openAssets(): AssertFrag {
        val ctx = RuntimeEnvironment.getApplication()
        // Robolectric answers bindService with a null name unless told which service is bound.
        app.setComponentNameAndServiceForBindService(ComponentName(ctx, StepService::class.java),
            Robolectric.setupService(StepService::class.java).onBind(Intent()))
        // setup() runs the activity through create, start and resume, so the screen is live before
        // any tab is picked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every figure on the tab is valued through CoinCalculateBean.current, so the tab is
        // opened only once its ratio is above zero.
        waitFor("prices") { CoinCalculateBean.current.usdtRatio.signum() > 0 }
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.nav_assert
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The tab switch goes through navigation and is not done when selectedItemId returns, so
        // the test waits for the fragment.
        waitFor("assets tab") { host.childFragmentManager.primaryNavigationFragment is AssertFrag }
        return host.childFragmentManager.primaryNavigationFragment as AssertFrag
    }

    /** Taps coin row [row] of the tab, then [item] of its menu; returns the screen that opens. */
    fun <T : Activity> AssertFrag.menu(row: Int, item: String, cls: Class<T>): T {
        // The tab lists five coins. The row index a test passes relies on that order: 0 offers
        // Exchange, 1 Transfer, 2 and 3 Deposit.
        waitFor("coins") { requireView().findViewById<View>(R.id.rv)!!.rows().childCount == 5 }
        requireView().findViewById<View>(R.id.rv)!!.rows().getChildAt(row).performClick()
        // The menu of a row is the latest dialog, so this must run right after the row click.
        dialogView().withText(item)!!.performClick()
        return opened(cls)
    }

    /** Builds the screen the app started last, which must be a [cls]. */
    fun <T : Activity> opened(cls: Class<T>): T {
        // nextStartedActivity hands out each started intent once, so a second call sees the next
        // start or null.
        val intent = app.nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * A RecyclerView makes its row views only when measured and laid out. 1080 × 4000 px leaves
     * room for every row these tests read, so getChildAt(i) finds it.
     */
    fun View.rows(): RecyclerView = (this as RecyclerView).also {
        it.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 4000)
    }

    fun Activity.rows(id: Int) = findViewById<View>(id)!!.rows()

    /**
     * Depth first search; the first TextView whose whole text equals [t] wins, and null means no
     * match.
     */
    fun View.withText(t: String): View? = if (this is TextView && text.toString() == t) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(t) } }

    /**
     * Dialogs opened later replace this one, so the view is looked up again on each call.
     */
    fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** The shown dialog that holds [t], if any. */
    fun dialogWith(t: String) = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.window!!.decorView.withText(t) != null }

    /** Answers the trade password dialog the screen shows. */
    fun password(pwd: String = "trade123") {
        dialogView().findViewById<EditText>(R.id.et_password)!!.setText(pwd)
        dialogView().findViewById<View>(R.id.tv_sure)!!.performClick()
    }

    /** The text of the first toast after [action]. */
    fun toastOf(action: () -> Unit): String {
        // The count is reset first so a toast from an earlier step cannot satisfy the wait below.
        ShadowToast.reset()
        action()
        waitFor("toast") { ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * stripTrailingZeros alone would turn 1000.0000 into 1E+3; toPlainString keeps it as "1000",
     * so tests compare plain numbers such as "895" or "39.5".
     */
    fun balance(id: Int, coin: String): String = server.balance(id, coin).stripTrailingZeros().toPlainString()

    /** A call as another client makes it, "GET path" or a POST of [fields]; returns the reply's data. */
    fun call(path: String, vararg fields: Pair<String, Any>, token: String = App.config.token): JsonElement? {
        // "GET " is four characters, so substring(4) leaves the path. Any other path is a POST of
        // [fields] as a JSON object.
        val b = if (path.startsWith("GET ")) Request.Builder().url(server.baseUrl() + path.substring(4))
        else Request.Builder().url(server.baseUrl() + path)
            .post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf(*fields))))
        // The token goes in the access_token header. By default it is the account the app is
        // signed in as; pass another account's token to act as that account.
        val reply = JsonParser.parseString(OkHttpClient().newCall(b.header("access_token", token).build()).execute().body()!!.string()).asJsonObject
        // A reply code of 1 means success. On any other code the whole reply is the failure
        // message.
        assertEquals(reply.toString(), 1, reply["code"].asInt)
        return reply["data"]
    }

    /**
     * Type 100 buys into the normal pool and 200 into the super pool, as the invest screens show
     * them in slots 0 and 1.
     */
    fun buyNode(type: Int, amount: Int, token: String = App.config.token) =
        call("static/buy_static", "type" to type, "amount" to amount, "tradePassword" to "trade123", token = token)
}
