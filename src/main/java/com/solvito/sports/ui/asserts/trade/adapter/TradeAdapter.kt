/*
 * Binds each listed TradeBean into an item_trade row: user contact, remaining amount with the
 * currency upper-cased, a lowMoney-to-leftMoney USDT range, the price and an action label. Tapping
 * a row opens CreateTradeOrderAct with the whole bean as the "item" extra.
 */
package com.solvito.sports.ui.asserts.trade.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.ui.asserts.trade.CreateTradeOrderAct
import com.solvito.sports.util.phoneOrEmail
import com.solvito.sports.util.to4point
import org.jetbrains.anko.startActivity

class TradeAdapter : BaseQuickAdapter<TradeBean, BaseViewHolder>(R.layout.item_trade) {

    override fun convert(helper: BaseViewHolder, item: TradeBean) {
        helper.setText(R.id.tv_username, phoneOrEmail(item.userPhone, item.userName))
        helper.setText(
            R.id.tv_number,
            "${item.leftAmount.to4point()} ${item.currencyName?.toUpperCase()}"
        )
        helper.setText(R.id.tv_range, "${item.lowMoney()}-${item.leftMoney()} USDT")
        helper.setText(R.id.tv_price, item.price.to4point())
        // A type of 100 shows the sell action, and null or anything else shows the buy action.
        // This is the inverse of MyTradeAdapter, where 100 labels a row as buy.
        helper.setText(R.id.tv_action,if (item.type == null || item.type != 100) R.string.action_to_buy else R.string.action_to_sell)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setOnItemClickListener { adapter, view, position ->
            recyclerView.context.startActivity<CreateTradeOrderAct>("item" to data[position])
        }
    }

}
