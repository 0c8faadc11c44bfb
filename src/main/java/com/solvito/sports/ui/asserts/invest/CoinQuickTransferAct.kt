/*
 * Lets the user convert an amount of one coin into another coin. The two coins come from the
 * launching intent and fill the header views. fetchData loads the price list and stores the source
 * coin's USDT price. Only then does it watch the amount field to show a live preview of amount
 * times price. Tapping the go button asks for the trade password and sends the exchange request
 * with the typed amount.
 */
package com.solvito.sports.ui.asserts.invest

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.service.CoinPriceBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.ui.asserts.CoinItem
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.TopBar
import com.solvito.sports.widget.dialog.showPasswordDialog
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class CoinQuickTransferAct : NormalAct() {
    override val contentId = R.layout.act_coin_quick_transfer
    //来源币种
    lateinit var from: CoinItem
    //目标币种
    lateinit var to: CoinItem
    //来源币种对usdt的比例
    var ratio_sc_to_usdt = BigDecimal("1")
    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.coin_exchange)
        // Both "from" and "to" extras must hold a CoinItem before this screen starts, because the
        // casts run here and the later price lookup and request read these fields.
        from=intent.getSerializableExtra("from") as CoinItem
        to=intent.getSerializableExtra("to") as CoinItem
        findViewById<TextView>(R.id.tv_from_name).text=from.name
        findViewById<TextView>(R.id.tv_from_name_1).text=from.name
        findViewById<TextView>(R.id.tv_from_num).text=from.numAvailable.to4point()
        findViewById<ImageView>(R.id.iv_from).setImageResource(from.icon)
        findViewById<TextView>(R.id.tv_to_name).text=to.name
        findViewById<TextView>(R.id.tv_to_name_1).text=to.name
        findViewById<TextView>(R.id.tv_to_num).text=to.numAvailable.to4point()
        findViewById<ImageView>(R.id.iv_to).setImageResource(to.icon)
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // The password entered in the dialog arrives as it and goes into the request body
            // beside the amount and the two currency names.
            showPasswordDialog {
                // The amount is sent as the raw text of the input field.
                val body= hashMapOf(Pair("fromAmount",  findViewById<EditText>(R.id.et_num_input).currentText()),
                        Pair("fromCurrency",  from.currencyName),
                        Pair("toCurrency",  to.currencyName),
                        Pair("tradePassword",  it)).toRequestBody()
                justService.exchnage(body).io2ui().autoDisposable(scopeProvider).subscribe(object : BaseObserver<String>(baseAct) {
                    override fun onSuccess(t: BaseModel<String>) {
                        // Success only shows the server's message.
                        toast(t.msg,true)
                    }
                })
            }
        }
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        justService.get_currency_price().io2ui().autoDisposable(scopeProvider).subscribe(object :BaseObserver<Map<String, CoinPriceBean>>(this,onDataLoad){
            override fun onSuccess(t: BaseModel<Map<String, CoinPriceBean>>) {
                // The key is built from the source currency, e.g. "SC" becomes "SC_USDT"; that
                // pair must be in the response.
                ratio_sc_to_usdt=t.data?.get("${from.currencyName}_USDT")?.price!!
                // The listener is attached only once the price has loaded, so every preview uses
                // the fetched ratio. It ignores the initial text and waits 500 ms after the last
                // edit. Blank input counts as 0. For example, input "2" with price 1.5 previews 3.
                findViewById<EditText>(R.id.et_num_input).textChanges().skipInitialValue().debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .autoDisposable(scopeProvider).subscribe {
                    ((if (!it.isBlank()) it.toString() else "0").toBigDecimal() * ratio_sc_to_usdt).apply { findViewById<TextView>(R.id.tv_num_preview).text=this.to4point() }
                }
            }
        })
    }
}
