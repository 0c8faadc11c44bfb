/*
 * Lets the user buy or sell one coin fast at a matched order. initData reads the side and coin
 * from the arguments, and the minimum amount and USDT price from SharedPreferences. It then calls
 * setup to draw the labels and hint, and wires the buttons. Tapping go calls fast_find_order and
 * picks the first order of type 500. A bottom sheet confirms it, calls create_order_trade and
 * opens TradeDetailAct with the new trade id. The toggle switches entry between a fiat amount and
 * a coin quantity and calls setup again.
 */
package com.solvito.sports.ui.asserts.trade

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding3.widget.textChanges
import com.lxj.xpopup.XPopup
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.service.QuickTradeBean
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.autoDisposable
import org.jetbrains.anko.startActivity
import org.kodein.di.generic.instance
import java.math.BigDecimal

/**
 * Maps a coin index to its icon: 0 is USDT, 1 is SC, and any other value falls to SAS.
 */
fun Int.toCoinImageRes() = when (this) {
    0 -> R.mipmap.coin_usdt
    1 -> R.mipmap.coin_sc
    else -> R.mipmap.coin_sas
}

/**
 * Reverses toCoinName for "SAS" and "SC". Null or any other string gives 0, so an unknown name is
 * treated as USDT.
 */
fun String?.toCoinType() = when (this) {
    "SAS" -> 2
    "SC" -> 1
    else -> 0
}

/**
 * The name is both the prefs key prefix and the request's currencyName. For example, 1 gives "SC",
 * so the minimum is read from "SC_min".
 */
fun Int.toCoinName() = when (this) {
    0 -> "USDT"
    1 -> "SC"
    else -> "SAS"
}

class QuickTradFrag : BaseFragment() {
    /**
     * type_buy 0 means buy (request type 100) and any other value means sell (200). type_by_money
     * true means the input is a fiat amount rather than a coin quantity.
     */
    var type_coin = 0
    var type_buy = 0
    var type_by_money = false
    val prefs: SharedPreferences by instance()
    /**
     * Both are set in initData before setup reads them, since setup's hint uses them.
     */
    lateinit var lowAmount: BigDecimal
    lateinit var currentPrice: BigDecimal
    override fun initData() {
        arguments?.let {
            type_buy = it.getInt("type_buy")
            type_coin = it.getInt("type_coin")
        }
        // A missing key gives "0". A stored value that is not numeric makes the BigDecimal
        // constructor throw.
        lowAmount = BigDecimal(prefs.getString(type_coin.toCoinName() + "_min", "0"))
        // The fiat hint multiplies the minimum by the traded coin's USDT price. A missing key gives
        // "0" and the hint reads zero.
        currentPrice = BigDecimal(prefs.getString(type_coin.toCoinName() + "_USDT", "0"))
        // Must come after both prices are loaded, because the hint multiplies them.
        setup()
        requireView().findViewById<TextView>(R.id.tv_go).setOnClickListener {

            // Only one of legalAmount or amount is sent, chosen by the mode. Selling 5 SC by
            // quantity sends currencyName "SC", amount "5" and type 200.
            justService.fast_find_order(
                    hashMapOf(
                            "currencyName" to type_coin.toCoinName(),
                            if (type_by_money) "legalAmount" to requireView().findViewById<EditText>(R.id.et_0).currentText() else "amount" to requireView().findViewById<EditText>(R.id.et_0).currentText(),
                            "type" to if (type_buy == 0) 100 else 200
                    ).toRequestBody())
                    .io2ui()
                    .autoDisposable(scopeProvider)
                    .subscribe(object : BaseObserver<QuickTradeBean>(context) {
                        override fun onSuccess(t: BaseModel<QuickTradeBean>) {
                            // If data or orderList is null, nothing is shown. Only a list with no
                            // type-500 entry reaches the not-found toast.
                            t.data?.let { outerBean ->
                                outerBean.orderList?.let { orderList ->
                                    orderList.firstOrNull { it?.type == 500 }?.let { order ->
                                        // 下单
                                        XPopup.Builder(context).asCustom(
                                                QuickTradeBottomView(context!!, order, type_buy == 0) {
                                                    justService.create_order_trade(
                                                            hashMapOf(
                                                                    "amount" to order.amount.toString(),
                                                                    "legalOrderId" to order.legalOrderId.toString()
                                                            ).toRequestBody())
                                                            .io2ui()
                                                            .autoDisposable(scopeProvider)
                                                            .subscribe(object : BaseObserver<TradeBean>(context) {
                                                                override fun onSuccess(t: BaseModel<TradeBean>) {

                                                                    // t.data!! throws if a successful response carries
                                                                    // no data.
                                                                    context?.startActivity<TradeDetailAct>("id" to t.data!!.id)
                                                                }
                                                            })
                                                }
                                        ).show()
                                        // Leaves onSuccess so the not-found toast is skipped once
                                        // an order is shown.
                                        return
                                    }
                                    // 没有找到
                                    Toast.makeText(requireActivity(), getString(R.string.quick_not_found_order), Toast.LENGTH_SHORT).show()
                                }
                            }

                        }
                    })
        }
        // Only the mode and labels change; text already typed stays in the field.
        requireView().findViewById<TextView>(R.id.tv_option_money_or_number).setOnClickListener {
            type_by_money = !type_by_money
            setup()
        }
        // The balance is read once here, under the bare coin name, with "" as the default. Later
        // changes to the stored value are not picked up by the all-in button.
        val availableAmount = prefs.getString(type_coin.toCoinName(), "")
        requireView().findViewById<TextView>(R.id.tv_all_in).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_0).setText(availableAmount)
        }
        requireView().findViewById<EditText>(R.id.et_0).textChanges()
                .autoDisposable(scopeProvider)
                .subscribe {
                    // The button is enabled only for non-blank text, so whitespace alone keeps it
                    // disabled.
                    requireView().findViewById<TextView>(R.id.tv_go).isEnabled = !it.isBlank()
                }
    }


    private fun setup() {
        requireView().findViewById<TextView>(R.id.tv_number_start).text = if (type_by_money) getString(R.string.money_usdt) else String.format(getString(R.string.quantity_percent), type_coin.toCoinName())
        requireView().findViewById<EditText>(R.id.et_0).hint =
                if (type_by_money) {
                    if (type_buy == 0) {
                        // In fiat mode the minimum is lowAmount times currentPrice. A minimum of
                        // 10 at a price of 0.5 gives 5, passed through to4point.
                        String.format(getString(R.string.min_buy_usdt), lowAmount.multiply(currentPrice).to4point())
                    } else {
                        String.format(getString(R.string.min_sell_usdt), lowAmount.multiply(currentPrice).to4point())
                    }
                } else {
                    if (type_buy == 0) {
                        String.format(getString(R.string.min_buy_money) + type_coin.toCoinName(), lowAmount.to4point())
                    } else {
                        String.format(getString(R.string.min_sell_money) + type_coin.toCoinName(), lowAmount.to4point())
                    }
                }
        // The button names the other mode, the one a tap switches to.
        requireView().findViewById<TextView>(R.id.tv_option_money_or_number).text =
                if (type_by_money) {
                    if (type_buy == 0) {
                        getString(R.string.buy_by_quantity) // 买入
                    } else {
                        getString(R.string.sell_by_quantity) // 卖出
                    }
                } else {
                    if (type_buy == 0) {
                        getString(R.string.buy_by_money) // 买入
                    } else {
                        getString(R.string.sell_by_money) // 卖出
                    }
                }
        requireView().findViewById<TextView>(R.id.tv_go).text =
                if (type_buy == 0) {
                    getString(R.string.quick_buy)
                } else {
                    getString(R.string.quick_sell)
                }
        // All-in is visible only when selling by quantity, where the stored balance fits as the
        // amount.
        requireView().findViewById<TextView>(R.id.tv_all_in).setVisibleOrGone(type_buy == 1 && !type_by_money)

    }


    companion object {
        /**
         * Puts the side and coin into arguments under the keys initData reads back.
         */
        fun newInstance(type_buy: Int, type_coin: Int) = QuickTradFrag().apply {
            arguments = Bundle().apply {
                putInt("type_buy", type_buy)
                putInt("type_coin", type_coin)
            }
        }
    }

    /**
     * The layout must hold tv_go, et_0, tv_option_money_or_number, tv_all_in and tv_number_start
     * for the lookups above.
     */
    override val layoutId get() = R.layout.frag_trade_quick
}
