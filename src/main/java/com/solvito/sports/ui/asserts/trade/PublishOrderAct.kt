/*
 * Builds the form for publishing a buy or sell order for one coin. Intent extras pick the side and
 * the coin, and stored preferences give the price, the minimum amount and the available balance.
 * setupData fills the form for the current side and runs again whenever the user switches tabs. A
 * combineLatest of the price and amount fields keeps the total field equal to their product.
 * Submitting posts create_order; on success it opens MyPublishOrderAct on the same side and
 * finishes this screen.
 */
package com.solvito.sports.ui.asserts.trade

import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.act_order_publish.*
import org.jetbrains.anko.startActivity
import java.math.BigDecimal

class PublishOrderAct : NormalAct() {
    /**
     * 0 means buy and any other value means sell: it chooses legalType 100 or 200 and the hint and
     * all-in button in setupData.
     */
    var type_buy_or_sell = 0
    var type_coin = 0
    var coinName = ""
    lateinit var currentPrice: BigDecimal
    lateinit var lowAmount: BigDecimal

    override val contentId: Int get() {
        return R.layout.act_order_publish
    }

    override val disableRefreshView: Boolean get() {
        return true
    }

    override val disableScrollView: Boolean get() {
        return true
    }


    override fun initView() {
        super.initView()
        topBar.title(R.string.publish_order)

        type_buy_or_sell = intent.getIntExtra("type_buy_or_sell", 0)
        type_coin = intent.getIntExtra("type_coin", 0)

        coinName = type_coin.toCoinName()


        // The price comes from the same "SAS_USDT" key whatever the coin is. A stored value that
        // is not a number makes the BigDecimal constructor throw.
        currentPrice = BigDecimal(prefs.getString("SAS_USDT", "0"))
        lowAmount = BigDecimal(prefs.getString(coinName + "_min", "0"))

        if (type_buy_or_sell != 0) {
            // The sell tab is selected 100 ms later, once the tabs exist. When the extra is 1, the
            // listener finds no change, so setupData does not run twice.
            tab_layout_buy_or_sell.postDelayed({ tab_layout_buy_or_sell.getTabAt(1)?.select() }, 100)
        }

        tab_layout_buy_or_sell.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Reselecting the current side does nothing, so a tab change only rebuilds the
                // form when the side really differs.
                if (type_buy_or_sell != tab_layout_buy_or_sell.selectedTabPosition) {
                    type_buy_or_sell = tab_layout_buy_or_sell.selectedTabPosition
                    setupData()
                }
            }
        })

        // textChanges emits each field's current text on subscribe, so a total is computed at
        // once. Example: price "2.5" and amount "4" give 10.0; amount "4." or "abc" leaves the
        // total at 0.
        Observable.combineLatest(
                et_price.textChanges(), et_amount.textChanges(),
                BiFunction<CharSequence, CharSequence, BigDecimal> { price, amount ->
                    var total = BigDecimal("0")
                    if (price.isNotBlank() && amount.isNotBlank())
                        try {
                            total = BigDecimal(price.toString()).multiply(BigDecimal(amount.toString()))

                        } catch (e: NumberFormatException) {
                            // unparsable input keeps the total at zero
                        }
                    total
                })
                .autoDisposable(scopeProvider)
                .subscribe {
                    // A zero total clears the field so its hint shows instead of 0.
                    et_all.setText(
                            if (it.signum() == 0) {
                                null
                            } else {
                                it.to4point()
                            })
                }

        // This runs after the subscription, so setting the price here already feeds the total.
        setupData()
    }

    fun setupData() {
        tv_coin_name.text = coinName
        iv_coin.setImageResource(type_coin.toCoinImageRes())
        tv_label_number.text = String.format(getString(R.string.quantity_percent), coinName)
        et_price.setText(currentPrice.to4point())
        // The price is always the stored current price; the user cannot edit it.
        et_price.isFocusable = false
        // The balance is read from a preference keyed by the coin name, and is empty if absent.
        val availableAmount = prefs.getString(coinName, "")
        tv_available.setVisibleOrGone(true)
        tv_available.text = getString(R.string.available) + "：" + availableAmount + coinName
        if (type_buy_or_sell == 0) {
            tv_all_in.setVisibleOrGone(false)
            et_amount.setHint(getString(R.string.min_buy_in) + lowAmount.to4point() + coinName)
        } else {
            tv_all_in.setVisibleOrGone(true)
            // Sell only: fills the amount with the whole available balance.
            tv_all_in.setOnClickListener { et_amount.setText(availableAmount) }
            et_amount.setHint(getString(R.string.min_sell_out) + lowAmount.to4point() + coinName)
        }


        tv_go.setOnClickListener {
            // The request is built only when checkInputs accepts all three fields.
            if (checkInputs(et_price, et_amount, et_password)) {
                justService.create_order(hashMapOf(
                        "legalType" to if (type_buy_or_sell == 0) 100 else 200,
                        "currencyName" to coinName,
                        "price" to et_price.currentText(),

                        "lowAmount" to lowAmount.to4point(),

                        "amount" to et_amount.currentText(),
                        "tradePassword" to et_password.currentText()
                ).toRequestBody())
                        .io2ui().autoDisposable(scopeProvider).subscribe(object : BaseObserver<String>(this) {
                            override fun onSuccess(t: BaseModel<String>) {
                                Toast.makeText(this@PublishOrderAct, R.string.success, Toast.LENGTH_SHORT).show()
                                // The side is passed on, so the list opens on the side the order
                                // was placed on.
                                startActivity<MyPublishOrderAct>("type_buy_or_sell" to type_buy_or_sell)
                                finish()
                            }
                        })
            }
        }

    }
}
