/*
 * Shows the signed-in user's profit summary: fetchData asks get_my_profit on the io thread, and
 * the reply reaches setupData on the main thread, which fills the three totals and turns six
 * TextViews into labelled rows through the private row extension. Each row opens a record screen
 * with the whole profit bean as extra "item", so the record screens start from the same figures
 * shown here. The three rows that open TeamProfitRecordAct differ only by their "type" extra, 101,
 * 102 or 104. Money figures go through to4point, which cuts to four decimals, so 12.345678 is
 * shown as 12.3456. The subscription is bound to scopeProvider, so it is dropped when that scope
 * ends.
 */
package com.solvito.sports.ui.asserts.myprofit

import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.MyProfitBeam
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to4point
import com.uber.autodispose.AutoDispose.autoDisposable
import kotlinx.android.synthetic.main.act_my_profit.*
import kotlinx.android.synthetic.main.act_normal.topBar
import org.jetbrains.anko.startActivity

/**
 * 我的收益: totals from get_my_profit and one row per record screen, each row showing its
 * figure and opening its records with the profit bean as extra "item".
 */
class MyProfitAct : NormalAct() {
    override val contentId: Int = R.layout.act_my_profit

    override fun initView() {
        super.initView()
        topBar.title(R.string.myprofit_title)
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // A reply whose data is null leaves every field as the layout set it.
        justService.get_my_profit().io2ui()
            .`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<MyProfitBeam>(this, onDataLoad) {
                override fun onSuccess(t: BaseModel<MyProfitBeam>) {
                    t.data?.let { setupData(it) }
                }
            })
    }

    private fun setupData(item: MyProfitBeam) {
        tv_total.text = getString(R.string.myprofit_total, item.scTotalProfitAmount.to4point())
        // The same total in USDT, prefixed with an approximately-equal sign.
        tv_total_usdt.text = "\u2248 ${item.usdtTotalProfitAmount.to4point()} USDT"
        tv_yesterday.text = getString(R.string.myprofit_yesterday, item.scYesterdayProfitAmount.to4point())
        tv_node.row(R.string.my_profit_list_title_5, "${item.scStaticProfitAmount.to4point()} SC") {
            startActivity<NodeProfitRecordAct>("item" to item)
        }
        // Team size comes as a Double and is cut to a whole number, so 12.0 shows "12" and a
        // missing value shows "0".
        tv_team_number.row(R.string.my_profit_list_title_0, "${(item.teamPeopleNum ?: 0.0).toInt()}") {
            startActivity<TeamNumberProfitRecordAct>("item" to item)
        }
        tv_refer.row(R.string.my_profit_list_title_7, "${item.scReferProfitAmount.to4point()} SC") {
            startActivity<TeamProfitRecordAct>("item" to item, "type" to 101)
        }
        tv_team.row(R.string.my_profit_list_title_6, "${item.scTeamProfitAmount.to4point()} SC") {
            startActivity<TeamProfitRecordAct>("item" to item, "type" to 102)
        }
        tv_social.row(R.string.my_profit_list_title_8, "${item.scSocialProfitAmount.to4point()} SC") {
            startActivity<TeamProfitRecordAct>("item" to item, "type" to 104)
        }
        tv_umbrella.row(R.string.my_profit_list_title_4, "${item.scSocialStaticAmount.to4point()} SC") {
            startActivity<UmbrellaRecordAct>("item" to item)
        }
    }

    /**
     * Puts the label above the value and makes the whole row clickable; a later call on the same
     * view replaces both the text and the click.
     */
    private fun TextView.row(label: Int, value: String, open: () -> Unit) {
        text = "${getString(label)}\n$value"
        setOnClickListener { open() }
    }
}
