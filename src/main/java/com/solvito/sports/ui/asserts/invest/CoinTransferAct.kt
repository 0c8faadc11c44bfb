/*
 * Shows an internal transfer screen for the single coin passed in the launching intent, fills its
 * labels from that coin, and loads the currency list to display the matching internal transfer
 * fee. Submitting asks for a trade password and sends the amount and address as a request body.
 * The fee lookup in fetchData reads coinItem, so it depends on initView having already set it.
 */
package com.solvito.sports.ui.asserts.invest

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.service.CurrencyBean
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

class CoinTransferAct : NormalAct() {
    override val contentId get() = R.layout.act_coin_transfer
    lateinit var coinItem: CoinItem
    lateinit var currencyList: List<CurrencyBean>

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.coin_transfer)

        // A missing extra or one of another type makes this cast throw, so the launcher must
        // always put a CoinItem under "coinItem".
        coinItem = intent.getSerializableExtra("coinItem") as CoinItem


        findViewById<TextView>(R.id.tv_num_from).apply {
            text = coinItem.numAvailable.to4point()
        }

        findViewById<TextView>(R.id.tv_name_from).apply {
            text = coinItem.name
        }

        findViewById<TextView>(R.id.tv_all).apply {
            text = "${coinItem.name} ${getString(R.string.all)}"
            setOnClickListener {
                // Fills the amount field with the whole available balance, formatted the same way
                // as the balance label.
                findViewById<EditText>(R.id.et_input).setText(coinItem.numAvailable.to4point())
            }
        }

        findViewById<EditText>(R.id.et_address).apply {
            hint =
                getString(R.string.please_input_inner) + " " + coinItem.name + " " + getString(R.string.address_coin_buy)
        }

        findViewById<TextView>(R.id.tv_from_name_1).apply {
            text = coinItem.name
        }

        findViewById<Button>(R.id.tv_go).setOnClickListener {
            // Ask for the trade password, then submit the internal transfer
            showPasswordDialog {
                // The amount and address go out exactly as typed, with no local checks, and
                // "internalPay" is always true; the password comes from the dialog callback.
                justService.innternal_transfer(
                    hashMapOf(
                        "amount" to findViewById<EditText>(R.id.et_input).currentText(),
                        "currencyName" to coinItem.currencyName,
                        "internalPay" to true,
                        "toAddress" to findViewById<EditText>(R.id.et_address).currentText(),
                        "tradePassword" to it
                    ).toRequestBody()
                ).io2ui().autoDisposable(scopeProvider).subscribe(object : BaseObserver<String>(baseAct) {
                    override fun onSuccess(data: BaseModel<String>) {
                        // Shows the server's message on success and leaves the entered values in
                        // place.
                        toast(data.msg)
                    }
                })
            }

        }
    }


    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)

        // The subscription is bound to scopeProvider, and onDataLoad is handed to the observer.
        justService.get_currency().io2ui().autoDisposable(scopeProvider)
            .subscribe(object : BaseObserver<List<CurrencyBean>>(this, onDataLoad) {
                override fun onSuccess(data: BaseModel<List<CurrencyBean>>) {
                    // A null data payload makes this throw.
                    currencyList = data.data!!
                    findViewById<TextView>(R.id.tv_fee).apply {
                        // Matches the list entry's name against coinItem.currencyName rather than
                        // the display name; first throws if no entry matches.
                        currencyList.first { it.name == coinItem.currencyName }.let {
                            text = it.internalTransferFee.to4point()
                        }
                    }

                }
            })
    }
}
