/*
 * Shows a fixed list of three chain entries in a RecyclerView and opens WebAct when a row is
 * tapped. initData builds the entries from string, icon and URL values and binds each one to an
 * item_chain_list row. A click looks up the tapped entry by its position and passes its URL to
 * WebAct as the "url" extra.
 */
package com.solvito.sports.ui.chain

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import org.jetbrains.anko.support.v4.startActivity

class ChainFragment : BaseFragment() {
    override val layoutId = R.layout.frag_chain

    override fun initData() {
        val chainArray = arrayOf(
            ItemChain(
                getString(R.string.station_eos),
                R.mipmap.coin_eos,
                getString(R.string.browser_eos),
                "https://eospark.com"
            ),
            ItemChain(
                getString(R.string.station_btc),
                R.mipmap.coin_btc,
                getString(R.string.browser_btc),
                "https://blockchain.info"
            ),
            ItemChain(
                getString(R.string.station_eth),
                R.mipmap.coin_eth,
                getString(R.string.browser_eth),
                "https://cn.etherscan.com"
            )
        )
        val chainList = chainArray.asList()
        // requireView() throws if the fragment has no view yet, so initData must only run after
        // the layout has been inflated.
        val chainRv = requireView().findViewById<RecyclerView>(R.id.rv_chain)
        val chainAdapter =
            object : BaseQuickAdapter<ItemChain, BaseViewHolder>(
                R.layout.item_chain_list,
                chainList
            ) {
                // Runs for each row as it is bound, copying the entry's icon resource and its two
                // labels into that row's views.
                override fun convert(
                    helper: BaseViewHolder,
                    item: ItemChain
                ) {
                    helper.setImageResource(R.id.iv_chain, item.icon)
                    helper.setText(R.id.tv_station, item.stationName)
                    helper.setText(R.id.tv_browser, item.browserName)
                }
            }
        // The position indexes adapter.data, which is chainList, so the cast always holds. The
        // "url" key must match the key WebAct reads.
        chainAdapter.setOnItemClickListener { adapter:BaseQuickAdapter<*, *>, _:View, position:Int ->
            val item = adapter.data[position] as ItemChain
            startActivity<WebAct>("url" to item.url)
        }
        chainRv.adapter = chainAdapter
    }
}
