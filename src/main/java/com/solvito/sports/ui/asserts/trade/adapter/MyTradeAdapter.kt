/*
 * Binds each TradeBean into an item_trade_my row and opens its detail screen when a row is tapped.
 * convert fills the direction label, time, price, amount, total value and status text. The type
 * field decides both the buy/sell label and which of two status string sets is used. The click
 * listener is registered once the adapter is attached, so it uses the RecyclerView's context.
 */
package com.solvito.sports.ui.asserts.trade.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.ui.asserts.trade.TradeDetailAct
import com.solvito.sports.util.to4point
import org.jetbrains.anko.startActivity
import java.math.BigDecimal

class MyTradeAdapter : BaseQuickAdapter<TradeBean, BaseViewHolder>(R.layout.item_trade_my) {

    override fun convert(helper: BaseViewHolder, item: TradeBean) {
        helper.setText(
            R.id.tv_buy_or_sell,
            StringBuilder().apply {
                // Only a type of exactly 100 counts as buy. Null or any other value gets the sell
                // string, and the currency name follows in parentheses.
                if (item.type == null || item.type != 100) {
                    append(helper.itemView.context.getString(R.string.sell))
                } else {
                    append(helper.itemView.context.getString(R.string.buy))
                }
            }.append("(").append(item.currencyName).append(")").toString()
        )
        helper.setText(R.id.tv_time,item.createdAt)
        helper.setText(R.id.tv_price,item.price.to4point()+"USDT")
        helper.setText(R.id.tv_number, item.amount.to4point() + item.currencyName)
        // A null amount is treated as zero before multiplying by the price. For example, amount 2
        // at price 3.5 gives 7 before formatting.
        helper.setText(R.id.tv_value_all,(item.amount ?: BigDecimal("0")).multiply(item.price).to4point() +"USDT")
        // This uses the same type test as the label: non-buy trades use the payee strings and buy
        // trades the payer strings. Statuses 100 to 700 map to strings 0 to 6, and any other
        // status shows the empty string.
        helper.setText(R.id.tv_status, if (item.type == null || item.type != 100) {
            when(item.status){
                100 -> R.string.trade_status_payee_0
                200 -> R.string.trade_status_payee_1
                300 -> R.string.trade_status_payee_2
                400 -> R.string.trade_status_payee_3
                500 -> R.string.trade_status_payee_4
                600 -> R.string.trade_status_payee_5
                700 -> R.string.trade_status_payee_6
                else -> R.string.empty
            }
        }else{
            when(item.status){
                100 -> R.string.trade_status_payer_0
                200 -> R.string.trade_status_payer_1
                300 -> R.string.trade_status_payer_2
                400 -> R.string.trade_status_payer_3
                500 -> R.string.trade_status_payer_4
                600 -> R.string.trade_status_payer_5
                700 -> R.string.trade_status_payer_6
                else -> R.string.empty
            }
        })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Tapping a row passes that row's trade id as the "id" extra.
        setOnItemClickListener { adapter, view, position ->
            recyclerView.context.startActivity<TradeDetailAct>("id" to data[position].id)
        }
    }
}
