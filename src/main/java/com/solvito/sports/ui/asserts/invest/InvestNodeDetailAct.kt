/*
 * Shows the details of the invest node chosen by the "node_type" extra and leads on to buying it.
 * initView looks the node up in App.config.investNodeList and branches on node.id. Id 0 gets the
 * silver background and the _0 texts, and any other id gets the orange background, a fixed 56-day
 * period and the _1 texts. Rules 3 and 4 are the same for all nodes. tv_go passes the same
 * node_type to InvestNodeBuyAct, which closes this screen after a successful purchase.
 */
package com.solvito.sports.ui.asserts.invest

import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.cache.InvestNode
import kotlinx.android.synthetic.main.act_invest_node.*
import org.jetbrains.anko.startActivity

class InvestNodeDetailAct : NormalAct() {
    override val disableRefreshView: Boolean
        get() = true
    override val disableScrollView: Boolean
        get() = true

    override val contentId: Int
        get() = R.layout.act_invest_node

    override fun initView() {
        super.initView()

        node_type = intent.getIntExtra("node_type", 0)
        // The type indexes the list directly, so an out-of-range extra throws here.
        node = App.config.investNodeList[node_type]
        topBar.title(node.name)
        tv_node_name.text = getString(node.name)

        // This tests node.id, not node_type, so the texts follow whatever id is stored in that
        // list entry.
        if(node.id==0){
            layout_node_top.setBackgroundResource(R.drawable.bg_silver_conner)
            tv_simple_intro.text=getString(R.string.node_introduce_0)
            tv_profit_moth.text=node.profitRatio
            tv_invalidate_day.text=getString(R.string.invest_buy_and_get)
            tv_min_buy_node.text="${node.minBuy} USDT"
            tv_rule_1_1.text=getString(R.string.node_rule_1_1_0)
            tv_rule_2_1.text=getString(R.string.node_rule_2_1_0)
            tv_rule_2_2.text=getString(R.string.node_rule_2_2_0)
        }else{
            layout_node_top.setBackgroundResource(R.drawable.bg_orange_conner)
            tv_simple_intro.text=getString(R.string.node_introduce_1)
            tv_profit_moth.text=node.profitRatio
            // For nodes other than id 0, the period is the fixed text "56" plus the localized word
            // for day, not a value taken from the node.
            tv_invalidate_day.text="56 "+getString(R.string.day)
            tv_min_buy_node.text="${node.minBuy} USDT"
            tv_rule_1_1.text=getString(R.string.node_rule_1_1_1)
            tv_rule_2_1.text=getString(R.string.node_rule_2_1_1)
            tv_rule_2_2.text=getString(R.string.node_rule_2_2_1)
        }

        tv_rule_3_1.text=getString(R.string.node_rule_3_1)
        tv_rule_3_2.text=getString(R.string.node_rule_3_2)
        tv_rule_4_1.text=getString(R.string.node_rule_4_1)
        tv_go.setOnClickListener {
            // Forwards the same node_type, so the buy screen looks up the same list entry.
            startActivity<InvestNodeBuyAct>("node_type" to node_type)
        }
    }

    /**
     * Set in initView; the tv_go listener reads it when the user taps.
     */
    var node_type = 0
    lateinit var node: InvestNode
}
