/*
 * Draws a fixed five-item progress strip: three status steps separated by two line items, with the
 * middle step's label chosen by type. light is the index of the highlighted step among the three.
 * convert tints every item at or before that step with the c333 color and the rest with darkColor,
 * and hides the text of items without a label.
 */
package com.solvito.sports.ui.asserts.trade.adapter

import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.util.setVisibleOrGone

class TradeStatusAdapter(val type: Int, val light: Int = -1) :
    BaseQuickAdapter<ItemStatus, BaseViewHolder>(R.layout.item_status_trade) {

    init {
        addData(
            listOf(
                ItemStatus(R.mipmap.ic_status_false, R.string.trade_top_status_0),
                ItemStatus(R.drawable.ic_line_status),
                ItemStatus(
                    R.mipmap.ic_status_false,
                    if (type == 0) R.string.trade_top_status_1_0 else R.string.trade_top_status_1_1
                ),
                ItemStatus(R.drawable.ic_line_status),
                ItemStatus(R.mipmap.ic_status_false, R.string.trade_top_status_2)
            )
        )
    }


    override fun convert(helper: BaseViewHolder, item: ItemStatus) {
        val position = helper.adapterPosition
        val darkColor = helper.itemView.resources.getColor(R.color.darkColor)
        val lightColor = helper.itemView.resources.getColor(R.color.c333)

        // Items up to the highlighted step (each step followed by a line item) use the light color
        helper.getView<ImageView>(R.id.iv_status).apply {
            setImageResource(item.ivRes)
            // Steps sit at positions 0, 2 and 4, so light * 2 is the highlighted step's position.
            // For example, light 1 lights positions 0 to 2, and the default -1 lights nothing.
            if (position <= light * 2) {
                setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP)
            } else {
                setColorFilter(darkColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
        helper.getView<TextView>(R.id.tv_status).run {
            // Line items carry no text, so their label view is gone.
            if (item.text == null) {
                setVisibleOrGone(false)
            } else {
                setVisibleOrGone(true)
                setText(item.text)
            }

            if (position <= light * 2) {
                setTextColor(lightColor)
            } else {
                setTextColor(darkColor)
            }
        }
    }
}
