/*
 * Shows two investment node pools, one for each of the node types 0 and 1. Rates, minimum buys and
 * lock days come from the app config and are set once in initView. Each onResume fetches asset
 * statistics from the service and fills in the amounts for each pool. Taps pass node_type 0 or 1
 * to the list or detail screen, and formatMinBuyDay turns a lock-day string into a label.
 */
package com.solvito.sports.ui.asserts.invest

import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.data.service.DataList
import com.solvito.sports.data.service.InvestNode
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to2point
import com.solvito.sports.util.to4point
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_invest.*
import org.jetbrains.anko.startActivity

class InvestAct : NormalAct() {

    override val contentId: Int = R.layout.act_invest

    /**
     * Returning true skips the base fetch at init, so loading happens in onResume, which runs
     * after creation and again on each return to the screen.
     */
    override val disableFetchDataAtInitData: Boolean
        get() = true

    override fun initView() {
        super.initView()

        findViewById<TopBar>(R.id.topBar).title(getString(R.string.invest))

        layout_node_pool_normal.setOnClickListener {
            startActivity<HasBuyListAct>("node_type" to 0)
        }
        layout_node_pool_super.setOnClickListener {
            startActivity<HasBuyListAct>("node_type" to 1)
        }
        layout_node_normal.setOnClickListener {
            startActivity<InvestNodeDetailAct>("node_type" to 0)
        }
        layout_node_super.setOnClickListener {
            startActivity<InvestNodeDetailAct>("node_type" to 1)
        }

        //节点池
        tv_profit_ratio_node_0.text = App.config.investNodeList[0].profitRatio
        // Index 0 feeds the normal pool views and index 1 the super pool views, so investNodeList
        // must hold at least two entries or these lookups throw.
        tv_profit_ratio_node_1.text = App.config.investNodeList[1].profitRatio
        tv_min_buy_node_0.text = String.format(getString(R.string.format_min_buy),
                App.config.investNodeList[0].minBuy)
        tv_min_buy_node_1.text = String.format(getString(R.string.format_min_buy),
                App.config.investNodeList[1].minBuy)
        // Pool 0 always shows the fixed buy-and-get text, while pool 1 shows its lock days
        // followed by the days suffix.
        tv_invalidate_day_node_0.text =
                getString(R.string.invest_buy_and_get)
        tv_invalidate_day_node_1.text = App.config.investNodeList[1].lockDay.toString() +
                getString(R.string.days)
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        justService
                .get_static_asset_statistics()
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<DataList<InvestNode>>(baseAct, onDataLoad) {
                    override fun onSuccess(t: BaseModel<DataList<InvestNode>>) {
                        // finishRefresh runs only when data is non-null, so a success with null
                        // data leaves the refresh indicator as it was.
                        t.data?.let {
                            setupData(it.list)
                            refresh.finishRefresh()
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        fetchData()
    }

    private fun setupData(data: List<InvestNode>) {
        // Type 100 fills the views ending in 0 and type 200 those ending in 1, and find keeps only
        // the first match of each.
        val node100 = data.find { it.type == 100 }
        node100?.apply {
            tv_usdt_0.text = assetAmount.to4point()
            tv_sc_0.text = assetAmount?.let { it.toCurrentValue() }
            tv_profit_yesterday_0.text = to2point(yesterdayProfitAmount)
            tv_profit_accumulate_0.text = to2point(totalProfitAmount)
        }

        val node200 = data.find { it.type == 200 }
        node200?.apply {
            tv_usdt_1.text = assetAmount.to4point()
            tv_sc_1.text = assetAmount?.let { it.toCurrentValue() }
            tv_profit_yesterday_1.text = to2point(yesterdayProfitAmount)
            tv_profit_accumulate_1.text = to2point(totalProfitAmount)
        }

        // For an absent type only the SC label is reset, so the other labels keep their earlier
        // text.
        if (node100 == null) {
            tv_sc_0.text = null.toCurrentValue()
        }
        if (node200 == null) {
            tv_sc_1.text = null.toCurrentValue()
        }
    }
}

fun formatMinBuyDay(invalidateDay: String): String {
    // For example, "0" gives the buy-and-get text, while "30" gives "30" followed by the day
    // string.
    return if (invalidateDay == "0") {
        App.INSTANCE.getString(R.string.invest_buy_and_get)
    } else {
        String.format("%s" + App.INSTANCE.getString(R.string.day), invalidateDay)
    }
}
