/*
 * Shows a fixed list of four coins with their price and 24-hour change, plus a banner of broadcast
 * notices, and reloads both on pull-to-refresh. initData builds the item list, binds it to the
 * RecyclerView, wires the refresh layout to fetchData and then calls fetchData once. fetchData
 * sends two independent requests. The price reply writes formatted text into the matching items
 * and then redraws the whole list. The notice reply shows or hides the banner and hands it the
 * message texts.
 */
package com.solvito.sports.ui.quotation

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.charlie.widget.NoticeView
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.service.CoinPriceBean
import com.solvito.sports.data.service.MsgBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.autodispose.AutoDispose
import com.wjp.justforfun.util.setVisibleOrGone
import java.math.BigDecimal

class QuotationFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.frag_quotation

    /**
     * Set in initData; fetchData changes fields of these items rather than the list itself, so it
     * must not run before initData.
     */
    lateinit var list: List<ItemQuotation>
    /**
     * The order matters: the list must exist before the adapter and fetchData read it, and view!!
     * needs the fragment's view to already exist.
     */
    override fun initData() {
        list = listOf(
            ItemQuotation("SC", "SC_USDT", R.mipmap.coin_sc),
            ItemQuotation("SAS", "SAS_USDT", R.mipmap.coin_sas),
            ItemQuotation("BTC", "BITCOIN_USDT", R.mipmap.coin_btc),
            ItemQuotation("ETH", "ETHEREUM_USDT", R.mipmap.coin_eth)
        )
        view!!.findViewById<RecyclerView>(R.id.rv).apply {
            adapter =
                object : BaseQuickAdapter<ItemQuotation, BaseViewHolder>(R.layout.item_quotation_list, list) {
                    override fun convert(helper: BaseViewHolder, item: ItemQuotation) {
                        helper.setImageResource(R.id.iv_icon, item.icon)
                        helper.setText(R.id.tv_name, item.name)
                        helper.setText(R.id.tv_price, item.price)
                        helper.setText(R.id.tv_change, item.change)
                        // Checked when the change is zero or positive, so the row's checked state
                        // follows the sign.
                        helper.setChecked(R.id.tv_change, item.isGreatZero)
                        // Only the first row has no divider; every later row shows one.
                        helper.setVisibleOrGone(R.id.divider, helper.layoutPosition != 0)
                    }
                }
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).apply {
            setEnableLoadMore(false)
            setEnableRefresh(true)
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    // Each pull sends both requests again.
                    fetchData()
                }
            })
        }
        fetchData()
    }

    // Loads the coin prices and the broadcast notices.
    private fun fetchData() {
        justService.get_currency_price().io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object :
                BaseObserver<Map<String, CoinPriceBean>>(context, { view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh() }) {
                override fun onSuccess(t: BaseModel<Map<String, CoinPriceBean>>) {
                    val map = t.data
                    map?.let {
                        for (entry in map.entries) {
                            // Reply keys with no matching keyName are ignored, and items with no
                            // reply entry keep their earlier text (the defaults on first load);
                            // for example, "BITCOIN_USDT" updates the BTC row.
                            val item = list.firstOrNull { item -> item.keyName == entry.key }
                            if (item != null) {
                                val percent = entry.value.percentChange24h
                                // Price text is "$" followed by the to4point form of the price.
                                item.price = "$${entry.value.price.to4point()}"
                                // Example: a change of -1.5 gives isGreatZero false and change
                                // text "-" followed by the to4point form of 1.5 and "%".
                                item.isGreatZero = (percent ?: BigDecimal("0")) >= BigDecimal("0")
                                // The sign is taken from the clamped value, so a null or zero
                                // change shows "+"; the digits are the change without its sign.
                                item.change = "${if (item.isGreatZero) "+" else "-"}${entry.value.percentChange24h?.abs().to4point()}%"
                            }
                        }
                    }
                    // This runs even when data is null; the observer's load action ends the
                    // pull-to-refresh spinner, also after a failed request.
                    view!!.findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()
                }
            })
        // Page 0 with size Int.MAX_VALUE asks for every notice with status "1" in one page. No
        // finish action is passed here, so this request does not end the refresh.
        justService.get_broadcast(hashMapOf("status" to "1", "page" to 0, "size" to Int.MAX_VALUE)).io2ui().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : BaseObserver<Page<MsgBean>>(context){
            override fun onSuccess(t: BaseModel<Page<MsgBean>>) {
                // Null if either the page or its inner list is null; otherwise it is each
                // message's msg text.
                val notices= t.data?.data?.map { it.msg }
                // The banner is hidden when notices are null or empty, but setNotices below is
                // still called with that value.
                view!!.findViewById<LinearLayout>(R.id.layout_notice).setVisibleOrGone(!(notices.isNullOrEmpty()))
                view!!.findViewById<NoticeView>(R.id.notice_view).setNotices(notices)
            }
        })
    }

    /**
     * name is the shown label, keyName is matched against the price reply's keys, and icon is a
     * mipmap resource; the mutable fields hold display text, with defaults shown until a reply
     * fills them.
     */
    data class ItemQuotation(
        val name: String,
        val keyName: String,
        val icon: Int,
        var price: String = "$ 00",
        var change: String = "0.00",
        var isGreatZero: Boolean = false
    )
}
