/*
 * Shows a bottom sheet that asks the user to confirm a quick buy or sell of an order. It lists the
 * fee currency, reference price, quantity and total as left and right text rows in a list.
 * onCreate connects both close icons to dismiss and puts the same buy or sell title on the header
 * and on the confirm button. The confirm button closes the sheet and then calls sureAction.
 * getImplLayoutId supplies the layout that the findViewById calls in onCreate search.
 */
package com.solvito.sports.ui.asserts.trade

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.widget.VerticalRecyclerView
import com.solvito.sports.R
import com.solvito.sports.data.service.Order
import com.solvito.sports.util.to4point

/**
 * isBuy only chooses the buy or sell wording; it defaults to false, so a caller that omits it gets
 * the sell text.
 */
class QuickTradeBottomView(
    context: Context,
    val order: Order,
    val isBuy: Boolean = false,
    val sureAction: () -> Unit
) : BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        val title = (if (isBuy) context.getString(R.string.sure_buy) else context.getString(R.string.sure_sell))
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_go).text = title
        // The sheet is dismissed before sureAction runs, so the action starts while the popup is
        // already closing.
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            dismiss()
            sureAction()
        }
        // Rows show in this order. The total is the product of amount and price as given by
        // toString, not passed through to4point. The !! makes onCreate throw if the order's amount
        // is null.
        val list = listOf(
            ItemBottomPopup(context.getString(R.string.pay_fee_way), "USDT"),
            ItemBottomPopup(context.getString(R.string.price_refer), order.price.to4point() + " USDT/SAS"),
            ItemBottomPopup(context.getString(R.string.quantity), order.amount.to4point() + " SAS"),
            ItemBottomPopup(
                context.getString(R.string.money_all),
                (order.amount!!.multiply(order.price)).toString() + " USDT",
                rightTextColor = R.color.money
            )
        )
        findViewById<VerticalRecyclerView>(R.id.recyclerView).apply {
            adapter = object : BaseQuickAdapter<ItemBottomPopup, BaseViewHolder>(
                R.layout.item_popup_bottom_quick_trade,
                list
            ) {
                override fun convert(helper: BaseViewHolder, item: ItemBottomPopup) {
                    helper.setText(R.id.tv_left, item.left)
                    helper.setText(R.id.tv_right, item.right)
                    // rightTextColor holds a color resource id that is resolved on each bind; rows
                    // that leave it unset use c333_bk, and only the total row sets another color.
                    helper.setTextColor(R.id.tv_right, resources.getColor(item.rightTextColor))
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_trade_quick
    }

    data class ItemBottomPopup(val left: String, val right: String, val rightTextColor: Int = R.color.c333_bk)
}
