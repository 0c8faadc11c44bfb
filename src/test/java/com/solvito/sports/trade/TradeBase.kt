/*
 * Helpers for two-party trade tests. One Party is seeded and acts through the server's HTTP API,
 * while the app, signed in as another Party, is driven through its screens. party first seeds a
 * user and funds, use then stores that user's session and prices in the app, and order, take and
 * addPayWay build the server state the screens are opened on. The view helpers find views and
 * collect texts, wait for list rows, and answer the password dialog and the image picker.
 */
package com.solvito.sports.trade

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.solvito.sports.App
import com.solvito.sports.AppTest
import com.solvito.sports.R
import com.solvito.sports.ui.asserts.trade.TradeDetailAct
import java.io.File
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

/** Two-sided trade helpers: the other party acts through the API, the app's user through the screens. */
abstract class TradeBase : AppTest() {
    class Party(val id: Int, val phone: String, val token: String)


    /**
     * Seeds a user with fixed login and trade passwords, credits each coin amount, and signs in
     * for the token. The trade password is the one that order and password type.
     */
    fun party(credits: Map<String, String> = emptyMap()): Party {
        val phone = newPhone()
        val id = server.seedUser(phone, "pass1234", "trade123")
        credits.forEach { (coin, amount) -> server.credit(id, coin, amount) }
        return Party(id, phone, server.signIn(id))
    }

    /** Signs the app in as [p], with the prices and minimum the main screen stores. */
    fun use(p: Party): Party {
        // commit writes synchronously, so a screen opened next already reads this user, the SAS
        // price and the minimum.
        App.INSTANCE.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE).edit()
            .putString("token", p.token).putString("phone", p.phone).putString("userPhone", p.phone)
            .putString("userId", p.id.toString()).putString("SAS_USDT", "2.0000").putString("SAS_min", "10.0000").commit()
        // The config token is updated too, so requests from the app carry the new user's token.
        App.config.token = p.token
        return p
    }

    /**
     * A path starting with "GET " is sent as a GET with that prefix removed; any other path is
     * POSTed with the fields as a JSON object. Every reply must carry code 1, and otherwise the
     * assertion fails with the raw reply as its message.
     */
    fun Party.call(path: String, vararg fields: Pair<String, Any>): JsonObject {
        val request = if (path.startsWith("GET ")) Request.Builder().url(server.baseUrl() + path.substring(4))
        else Request.Builder().url(server.baseUrl() + path).post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf(*fields))))
        val reply = OkHttpClient().newCall(request.header("access_token", token).build()).execute().body()!!.string()
        return JsonParser.parseString(reply).asJsonObject.also { assertEquals(reply, 1, it["code"].asInt) }
    }

    /** Publishes an order (100 buy, 200 sell SAS) and returns its id. */
    fun Party.order(type: Int, amount: String, price: String = "2", low: String = "10"): String {
        call("legal/create_order", "legalType" to type, "currencyName" to "SAS", "price" to price, "amount" to amount,
            "lowAmount" to low, "tradePassword" to "trade123")
        // The order id is read back as the first open order (status 100) of this party, on a
        // one-row page.
        return call("GET legal/get_legal_order?uid=$id&status=100&page=0&size=1")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asString
    }

    /** Takes [order] for [amount]; returns the trade id. */
    fun Party.take(order: String, amount: String = "10") =
        call("legal/create_order_trade_and_pay", "legalOrderId" to order, "amount" to amount)["data"].asJsonObject["id"].asString

    /**
     * Reads the status of the first trade on a one-row page for the given trade id.
     */
    fun Party.tradeStatus(trade: String) =
        call("GET legal/get_legal_order/trade?tradeId=$trade&page=0&size=1")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject["status"].asInt

    fun Party.addPayWay(payWay: Int, name: String, number: String, vararg more: Pair<String, Any>) {
        // An SMS code is requested first, and the code the server recorded for this phone verifies
        // the new pay way.
        call("common/send_sms", "phone" to phone, "type" to 102)
        call("user/add_pay_way", "payWay" to payWay, "verifyWay" to 100, "name" to name, "number" to number,
            "code" to server.lastCode(phone), *more)
    }

    /** Starts the activity that [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The next started activity, which must be of [type]. */
    fun next(type: Class<*>): Intent {
        // Starts can be posted asynchronously, so it waits for one to be queued before consuming
        // it and checking its class.
        waitFor("start of ${type.simpleName}") { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }
    }

    fun shownDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * !! makes a missing id fail at the lookup rather than at a later cast or click.
     */
    fun View.find(id: Int): View = findViewById<View>(id)!!
    fun Activity.find(id: Int): View = findViewById<View>(id)!!
    fun Dialog.find(id: Int): View = findViewById<View>(id)!!

    /** The view of the page its pager shows (the one resumed fragment). */
    fun FragmentActivity.page(): View = supportFragmentManager.fragments.first { it.isResumed }.requireView()

    /** The texts shown in [root], in order. */
    fun texts(root: View): List<TextView> =
        if (root is TextView) listOf(root) else (0 until ((root as? ViewGroup)?.childCount ?: 0)).flatMap { texts((root as ViewGroup).getChildAt(it)) }

    /**
     * Searches every TextView in the dialog's window for exactly this text and taps the first
     * match.
     */
    fun Dialog.clickRow(text: String) = texts(window!!.decorView).first { it.text.toString() == text }.performClick()

    fun rows(root: View, count: Int): RecyclerView {
        val rv = root.find(R.id.rv) as RecyclerView
        // The adapter count alone does not mean rows are laid out, so it also waits for at least
        // one child view.
        waitFor("$count rows") { rv.adapter!!.itemCount >= count && rv.childCount > 0 }
        return rv
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Types [text] into the trade password dialog and confirms. */
    fun password(text: String) {
        // Uses the latest dialog, which must be the trade password dialog opened by the preceding
        // click.
        val dialog = shownDialog()
        (dialog.find(R.id.et_password) as EditText).setText(text)
        dialog.find(R.id.tv_sure).performClick()
    }

    fun detail(trade: String): TradeDetailAct {
        // Opens the detail screen directly with the trade id and waits until it shows that id as
        // the order number, so the trade has loaded.
        val act = open<TradeDetailAct>(Intent(App.INSTANCE, TradeDetailAct::class.java).putExtra("id", trade))
        waitFor("trade loaded") { act.text(R.id.tv_order_number) == trade }
        return act
    }

    /** Answers the gallery that [act] opened with one picked (compressed) image. */
    fun pickImage(act: Activity) {
        // The permission request comes first, and screens of earlier tests may still start others: take the picker's.
        var picker: Intent? = null
        // Keeps polling the queue of started-for-result intents, skipping any that are not the
        // picker's, and remembers the picker intent once it has been seen.
        waitFor("gallery") {
            picker = shadowOf(act).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == PictureSelectorActivity::class.java.name } ?: picker
            picker != null
        }
        // The three bytes only make the file exist. The media is marked compressed, so
        // compressPath is the path the screen receives.
        val image = File.createTempFile("picked", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val picked = LocalMedia().apply { isCompressed = true; compressPath = image.path; path = image.path }
        // Delivers RESULT_OK with the picked media in the picker's own result format.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picked)))
    }
}
