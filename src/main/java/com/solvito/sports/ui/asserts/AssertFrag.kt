/*
 * Shows an assets screen with a header of summary totals and a list of five fixed coins whose
 * balances come from two network calls. Each time the screen resumes, and on pull-to-refresh,
 * fetchData runs both requests. The asset-list response writes balances into the matching CoinItem
 * in coinList and stores a formatted amount per currency in SharedPreferences. The statistics
 * response fills topData, which showOrHideNumber either copies into the header or masks. Tapping a
 * coin row opens a bottom menu picked by the row's position, and each entry starts a buy,
 * withdraw, transfer or exchange screen with the tapped CoinItem as an extra.
 */
package com.solvito.sports.ui.asserts

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.data.service.AssertStatisticsBean
import com.solvito.sports.data.service.CoinBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.ui.asserts.invest.CoinBuyAct
import com.solvito.sports.ui.asserts.invest.CoinQuickTransferAct
import com.solvito.sports.ui.asserts.invest.CoinTransferAct
import com.solvito.sports.ui.asserts.invest.CoinWithdrawAct
import com.solvito.sports.ui.asserts.invest.InvestAct
import com.solvito.sports.ui.asserts.myprofit.MyProfitAct
import com.solvito.sports.ui.asserts.trade.TradeAct
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to2point
import com.solvito.sports.util.to4point
import com.solvito.sports.widget.dialog.showTipDialog
import com.uber.autodispose.autoDisposable
import kotlinx.android.synthetic.main.frag_assert.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast
import org.kodein.di.generic.instance

class AssertFrag : BaseFragment() {
    override val layoutId: Int get() = R.layout.frag_assert
    /**
     * Resolved through Kodein's `by instance()` delegate; fetchData writes one entry per currency
     * name into it.
     */
    val prefs: SharedPreferences by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Header values are kept as already formatted strings, so showOrHideNumber can restore them
     * after masking without formatting again. The "0.00" defaults and a false couldGet stay in
     * place until statistics arrive.
     */
    data class TopData(
        var numUsdt: String = "0.00",
        var numSc: String = "0.00",
        var numCouldGet: String = "0.00",
        var numNeedDestroy: String = "0.00",
        var couldGet: Boolean = false
    )

    /**
     * The one shared instance is changed in place by updateTopData and read by showOrHideNumber;
     * it is never replaced.
     */
    val topData = TopData()

    data class BottomAction(val id: Int, val name: String)


    @SuppressLint("CheckResult")
    override fun initData() {
        layout_trade.setOnClickListener {
            startActivity<TradeAct>()
        }
        layout_invest.setOnClickListener {
            startActivity<InvestAct>()
        }
        layout_my_profit.setOnClickListener {
            startActivity<MyProfitAct>()
        }

        iv_eye.setOnClickListener {
            // The checked state is read before toggle() flips it: a checked box shows the values,
            // then becomes unchecked, so the next tap masks them.
            if (iv_eye.isChecked) {
                showOrHideNumber(true)
            }else{
                showOrHideNumber(false)

            }
            iv_eye.toggle()
        }
        rv.adapter = coinAdapter

        tv_get_profit.setOnClickListener {
            // On success a tip is shown and fetchData runs again, so both the header and the coin
            // balances reflect the claim.
            justService.get_profit().io2ui()
                .autoDisposable(scopeProvider)
                .subscribe(object : BaseObserver<String>(context) {
                    override fun onSuccess(t: BaseModel<String>) {
                        activity?.showTipDialog(getString(R.string.get_success))
                        fetchData()
                    }
                })
        }

        refresh.apply {
            setEnableRefresh(true)
            // Load-more is turned off because fetchData asks for only one fixed page, so only
            // pull-to-refresh reaches fetchData.
            setEnableLoadMore(false)
            setOnRefreshListener {
                fetchData()
            }
        }

    }

    /**
     * Five single-element lists, one per coin, handed to coinList by index in the same order.
     */
    val enables = listOf(listOf(0), listOf(0), listOf(0), listOf(0), listOf(0))

    /**
     * Order matters: the row click handler switches on position, so 0 is SC, 1 SAS, 2 USDT, 3 BTC
     * and 4 ETH. Reordering would give coins the wrong menus. This list must be declared before
     * coinAdapter, because property initializers run top to bottom and the adapter is built on it.
     * fetchData edits these items in place.
     */
    val coinList: MutableList<CoinItem> = mutableListOf(
        CoinItem("SC", "SC", "ETHEREUM", R.mipmap.coin_sc, enables = enables[0]),
        CoinItem("SAS", "SAS", "ETHEREUM", R.mipmap.coin_sas, enables = enables[1]),
        CoinItem("USDT", "USDT", "ETHEREUM", R.mipmap.coin_usdt, enables = enables[2]),
        CoinItem("BTC", "BITCOIN", "BITCOIN", R.mipmap.coin_btc, enables = enables[3]),
        CoinItem("ETH", "ETHEREUM", "ETHEREUM", R.mipmap.coin_eth, enables = enables[4])
    )

    val coinAdapter = object :
        BaseQuickAdapter<CoinItem, BaseViewHolder>(R.layout.item_assert_coin, coinList) {
        // Binds one row from the current CoinItem fields: the three amounts go through to4point,
        // and the USDT-equivalent value goes through toCurrentValue.
        override fun convert(helper: BaseViewHolder, item: CoinItem) {
            helper.setText(R.id.tv_name, item.name)
                .setImageResource(R.id.iv, item.icon)
                .setText(R.id.tv_num_available, item.numAvailable.to4point())
                .setText(R.id.tv_num_frozen, item.numFrozen.to4point())
                .setText(R.id.tv_num_all, item.numAll.to4point())
                .setText(
                    R.id.tv_num_all_dollar,
                    item.expectedUsdt.toCurrentValue()
                )

        }
    }.apply {

        // The same index i selects both the tapped item and which menu is shown.
        setOnItemClickListener { adapter, view, i ->

            val item = adapter.data[i] as CoinItem

            when (i) {
                0 -> {
                    // SC row: one menu entry, an exchange whose target is the USDT item found by
                    // name in coinList.
                    XPopup.Builder(context)
                        .asBottomList(
                            null,
                            arrayOf(
                                getString(R.string.coin_exchange)
                            ),
                            null,
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    when (position) {
                                        0 -> {//闪兑
                                            startActivity<CoinQuickTransferAct>(
                                                "from" to item,
                                                "to" to coinList.first { it.name == "USDT" }
                                            )
                                        }
                                    }
                                }
                            })
                        .bindItemLayout(R.layout.custom_bottom_layout_item)
                        .show()
                }

                1 -> {//SAS
                    // Since the menu has a single entry, onSelect ignores position and always
                    // opens the transfer screen.
                    XPopup.Builder(context)
                        .asBottomList(
                            null,
                            arrayOf(
                                getString(R.string.coin_transfer)
                            ),
                            null,
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    startActivity<CoinTransferAct>("coinItem" to item)
                                }
                            })
                        .bindItemLayout(R.layout.custom_bottom_layout_item)
                        .show()
                }

                2 -> {
                    // USDT row: three entries, where positions 0 to 2 map to buy, withdraw and
                    // transfer in the order of the array.
                    XPopup.Builder(context)
                        .asBottomList(
                            null,
                            arrayOf(
                                getString(R.string.coin_buy),
                                getString(R.string.coin_withdraw),
                                getString(R.string.coin_transfer)
                            ),
                            null,
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    when (position) {
                                        0 -> startActivity<CoinBuyAct>("coinItem" to item)
                                        1 -> startActivity<CoinWithdrawAct>("coinItem" to item)
                                        2 -> startActivity<CoinTransferAct>("coinItem" to item)
                                        3 -> startActivity<CoinQuickTransferAct>(
                                            "from" to item,
                                            "to" to coinList.first { it.name == "SC" }
                                        )
                                    }
                                }
                            })
                        .bindItemLayout(R.layout.custom_bottom_layout_item)
                        .show()
                }

                3 -> {
                    // BTC row: four entries, and the fourth, exchange, targets the USDT item.
                    XPopup.Builder(context)
                        .asBottomList(
                            null,
                            arrayOf(
                                getString(R.string.coin_buy),
                                getString(R.string.coin_withdraw),
                                getString(R.string.coin_transfer),
                                getString(R.string.coin_exchange)
                            ),
                            null,
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    when (position) {
                                        0 -> startActivity<CoinBuyAct>("coinItem" to item)
                                        1 -> startActivity<CoinWithdrawAct>("coinItem" to item)
                                        2 -> startActivity<CoinTransferAct>("coinItem" to item)
                                        3 -> startActivity<CoinQuickTransferAct>(
                                            "from" to item,
                                            "to" to coinList.first { it.name == "USDT" }
                                        )
                                    }
                                }
                            })
                        .bindItemLayout(R.layout.custom_bottom_layout_item)
                        .show()
                }

                4 -> {
                    // ETH row: the same four entries as BTC, with exchange also targeting USDT.
                    XPopup.Builder(context)
                        .asBottomList(
                            null,
                            arrayOf(
                                getString(R.string.coin_buy),
                                getString(R.string.coin_withdraw),
                                getString(R.string.coin_transfer),
                                getString(R.string.coin_exchange)
                            ),
                            null,
                            object : OnSelectListener {
                                override fun onSelect(position: Int, text: String) {
                                    when (position) {
                                        0 -> startActivity<CoinBuyAct>("coinItem" to item)
                                        1 -> startActivity<CoinWithdrawAct>("coinItem" to item)
                                        2 -> startActivity<CoinTransferAct>("coinItem" to item)
                                        3 -> startActivity<CoinQuickTransferAct>(
                                            "from" to item,
                                            "to" to coinList.first { it.name == "USDT" }
                                        )
                                    }
                                }
                            })
                        .bindItemLayout(R.layout.custom_bottom_layout_item)
                        .show()
                }

                else -> toast(getString(R.string.un_opend))
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume means balances changed by a launched buy, withdraw or
        // transfer screen show up when the user returns.
        fetchData()

    }

    @SuppressLint("CheckResult")
    private fun fetchData() {

        // Asks for page 0 with size 10, which holds more than the five coins kept in coinList.
        justService.get_assert(hashMapOf("page" to 0, "size" to 10)).io2ui()
            .autoDisposable(scopeProvider)
            .subscribe(object : BaseObserver<Page<CoinBean>>(context) {
                override fun onSuccess(t: BaseModel<Page<CoinBean>>) {

                    // Every known currency is first reset to "0.0000" in prefs, so a currency
                    // missing from this response does not keep an older stored amount.
                    coinList.map { it.currencyName }.forEach {
                        prefs.edit().putString(it, "0.0000").apply()
                    }
                    t.data?.data?.forEach {
                        prefs.edit().putString(it.currencyName, it.amount.to4point()).apply()

                        // `first` throws NoSuchElementException if the response has a currency
                        // name not present in coinList, so every returned currency must be one of
                        // the five.
                        val coin = coinList.first { c -> c.currencyName == it.currencyName }
                        // Gives the same chain types the list was built with: BTC gets BITCOIN,
                        // and every other coin gets ETHEREUM.
                        coin.chainType = if (coin.name == "BTC") "BITCOIN" else "ETHEREUM"
                        coin.numAvailable = it.amount!!
                        coin.numFrozen = it.frozenAmount!!
                        coin.expectedUsdt = it.expectedUsdtTotalAmount!!
                        coin.numAll = it.totalAmount!!

                        coinAdapter.notifyDataSetChanged()
                    }

                    // The refresh indicator is closed only here, after the list response has been
                    // applied.
                    refresh.finishRefresh()
                }


            })

        // Runs alongside the asset-list request, so the two may finish in either order. Each one
        // updates only its own part of the screen.
        justService.get_assert_statistics().io2ui()
            .autoDisposable(scopeProvider)
            .subscribe(object : BaseObserver<AssertStatisticsBean>(context) {
                override fun onSuccess(t: BaseModel<AssertStatisticsBean>) {
                    updateTopData(t.data)
                    // Unmasks the header after every successful statistics load, whatever state
                    // the eye toggle is in.
                    showOrHideNumber(true)
                }

                // statistics errors are ignored silently
                override fun onCodeError(code: Int, msg: String?) {
                }
            })
    }

    private fun updateTopData(data: AssertStatisticsBean?) {
        // A null payload returns early and leaves the previous header values in place.
        data ?: return
        topData.apply {
            couldGet = data.ableGetProfit
            numUsdt = data.scStaticAssetAmount.to4point()
            numSc = data.usdtStaticAssetAmount.toCurrentValue()
            numCouldGet = to2point(data.waitProfitAmount)
            numNeedDestroy = to2point(data.needSAS)
        }
    }

    private fun showOrHideNumber(show: Boolean) {
        // Showing also sets whether the claim button is enabled from couldGet. Masking only
        // replaces the texts and leaves the button's enabled state as it was.
        if (show) {
            tv_num_usdt.text = topData.numUsdt
        tv_num_sc.text = topData.numSc
        tv_num_can_get.text = topData.numCouldGet
        tv_num_need_destroy.text = topData.numNeedDestroy
            tv_get_profit.isEnabled = topData.couldGet
        } else {
            tv_num_usdt.text = "******"
            tv_num_sc.text = "*****"
            tv_num_can_get.text = "*****"
            tv_num_need_destroy.text = "*****"
        }

    }

}
