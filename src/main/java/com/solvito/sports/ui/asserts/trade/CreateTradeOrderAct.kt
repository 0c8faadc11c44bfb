/*
 * Places an order against a trade offer passed in the intent. initView reads the offer, derives
 * the coin name and labels, and combines the price and amount fields into a live total. It then
 * calls setupData, which fills the coin labels, the balance stored in prefs, the amount hint and
 * the fill-all button. Submitting sends the amount and the offer id to create_order_trade. On
 * success the screen closes and TradeDetailAct opens with the returned order's id.
 */
package com.solvito.sports.ui.asserts.trade

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to2point
import com.solvito.sports.util.to4point
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.math.BigDecimal

import org.jetbrains.anko.startActivity

class CreateTradeOrderAct : NormalAct() {

    /**
     * Assigned in initView; setupData and the submit handler read it, so they must run after that
     * assignment.
     */
    lateinit var item: TradeBean
    var lowAmount = 0f
    var coinName = ""

    override val contentId: Int get() {
        return R.layout.act_order_trade_create
    }

    /**
     * All three flags return true; this screen's content comes from the intent extra rather than
     * from a fetch.
     */
    override val disableFetchDataAtInitData: Boolean get() {
        return true
    }

    override val disableRefreshView: Boolean get() {
        return true
    }

    override val disableScrollView: Boolean get() {
        return true
    }

    override fun initView() {
        super.initView()
        // The cast throws if the "item" extra is missing or is not a TradeBean.
        item = intent.getSerializableExtra("item") as TradeBean
        // Falls back to "USDT" when the offer has no currency name.
        coinName = item.currencyName?: "USDT"
        lowAmount = item.lowAmount?.toFloat() ?: 0f
        // Any type other than 200 is labelled sell, 200 is buy; the title appends the coin name.
        findViewById<TopBar>(R.id.topBar).title((if (item.type != 200) getString(R.string.sell) else getString(R.string.buy)) + coinName)
        // The button uses the same type rule as the title, without the coin name.
        findViewById<TextView>(R.id.tv_go).text = if (item.type != 200) getString(R.string.sell) else getString(R.string.buy)

        // 法币交易挂单价格与数量联动
        Observable.combineLatest(
            findViewById<EditText>(R.id.et_price).textChanges(),
            findViewById<EditText>(R.id.et_amount).textChanges(),
            BiFunction<CharSequence, CharSequence, BigDecimal> { price, amount ->
                if (price.isBlank() || amount.isBlank()) {
                    // Blank input gives zero, which the subscriber turns into an empty total
                    // field.
                    return@BiFunction BigDecimal("0")
                }
                return@BiFunction try {
                    // For example, price "6.5" and amount "100" give 650.0.
                    BigDecimal(price.toString()).multiply(BigDecimal(amount.toString()))
                } catch (e: NumberFormatException) {
                    // Text such as a lone "." cannot be parsed and counts as zero.
                    BigDecimal("0")
                }
            }).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            // BigDecimal equality compares scale too. "0" times "5" is cleared, but "0.0" times
            // "5" gives 0.0, which is not equal to BigDecimal("0") and so is shown formatted.
            findViewById<EditText>(R.id.et_all).setText(if(it == BigDecimal("0")) null else it.to4point())
        }

        setupData()
    }

    fun setupData() {
        findViewById<TextView>(R.id.tv_coin_name).text = coinName
        // The icon is derived from the raw currencyName rather than from the defaulted coinName.
        findViewById<ImageView>(R.id.iv_coin).setImageResource(item.currencyName.toCoinType().toCoinImageRes())
        findViewById<TextView>(R.id.tv_label_number).text = String.format(getString(R.string.quantity_percent),coinName)
        // The balance is stored in prefs under the coin name; when it is absent, the label shows
        // only the coin name.
        val leftNumber = prefs.getString(coinName, "")
        findViewById<TextView>(R.id.tv_available).text = getString(R.string.available) + "：" + leftNumber + coinName
        findViewById<EditText>(R.id.et_price).setText(item.price.to4point())
        // For non-200 offers the fill-all button copies the user's stored balance. For type 200 it
        // copies the offer's leftAmount. Both branches use the lowAmount~leftAmount hint.
        if (item.type != 200) {
            findViewById<TextView>(R.id.tv_all_in).setVisibleOrGone(true)
            findViewById<TextView>(R.id.tv_all_in).setOnClickListener {
                findViewById<EditText>(R.id.et_amount).setText(leftNumber)
            }
            findViewById<EditText>(R.id.et_amount).hint = "${to2point(item.lowAmount)}~${to2point(item.leftAmount)}"
        }else {
            findViewById<TextView>(R.id.tv_all_in).setVisibleOrGone(true)
            findViewById<EditText>(R.id.et_amount).hint = "${to2point(item.lowAmount)}~${to2point(item.leftAmount)}"
            findViewById<TextView>(R.id.tv_all_in).setOnClickListener {
                findViewById<EditText>(R.id.et_amount).setText(to2point(item.leftAmount))
            }
        }
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // The request goes out only when checkInputs accepts both the price and amount fields.
            if (checkInputs(
                findViewById<EditText>(R.id.et_price),
                findViewById<EditText>(R.id.et_amount)
            )) {
                // The price field is not part of the body; only the typed amount and the offer id,
                // as a string, are sent.
                justService.create_order_trade(
                    hashMapOf(
                        "amount" to findViewById<EditText>(R.id.et_amount).currentText(),
                        "legalOrderId" to "${item.id}"
                    ).toRequestBody()
                ).io2ui().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : BaseObserver<TradeBean>(baseAct){
                    override fun onSuccess(t: BaseModel<TradeBean>) {
                        // Finishing first removes the form from the back stack, so pressing back
                        // on the detail screen does not return to it.
                        finish()
                        startActivity<TradeDetailAct>("id" to t.data!!.id)
                    }
                })
            }
        }
    }
}
