/*
 * Shows node purchase records in a list under three team counts. initView sets the top bar title
 * and attaches nodeAdapter to the RecyclerView. fetchData then sends two independent requests,
 * both tied to scopeProvider through AutoDispose: one fills the adapter and the other fills the
 * count labels. nodeAdapter is a property, so it is built with the activity object, before either
 * method uses it.
 */
package com.solvito.sports.ui.asserts.myprofit

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.TeamStatisticsBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.NodeHasBuy
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to4point
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose.autoDisposable
import com.wjp.justforfun.util.setVisibleOrGone

class NodeProfitRecordAct : NormalAct() {
    override val contentId: Int get() {
        return R.layout.act_node_profit_record
    }

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.my_profit_list_title_5)

        findViewById<RecyclerView>(R.id.rv).run {
            adapter = nodeAdapter
        }
    }

    /**
     * Only the record request passes onDataLoad to its observer, so the statistics request never
     * hands it on. Asking for page 0 with size Int.MAX_VALUE fetches the whole list in one call,
     * and this screen never requests another page.
     */
    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        justService.get_static_assert(
            hashMapOf(
                "status" to 200,
                "page" to 0,
                "size" to Int.MAX_VALUE
            )
        ).io2ui().`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<Page<NodeHasBuy>>(this, onDataLoad) {
                override fun onSuccess(t: BaseModel<Page<NodeHasBuy>>) {
                    // t.data is the page wrapper and its data is the item list; setNewData
                    // replaces the rows already shown rather than appending to them.
                    nodeAdapter.setNewData(t.data?.data)

                }
            })

        justService.get_team_statatics().io2ui()
            .`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<TeamStatisticsBean>(this) {
                override fun onSuccess(t: BaseModel<TeamStatisticsBean>) {
                    // If the response has no data, the three labels keep whatever text they had.
                    t.data?.let {
                        findViewById<TextView>(R.id.tv_direct_number).text = it.referSize
                        findViewById<TextView>(R.id.tv_team_number).text = it.teamSize
                        findViewById<TextView>(R.id.tv_gettable_number).text = it.paidSize
                    }
                }
            })
    }


    val nodeAdapter = object :
        BaseQuickAdapter<NodeHasBuy, BaseViewHolder>(R.layout.item_node_record) {
        // Type 100 maps to the normal node name and every other value, for example 200, maps to
        // the super node name. to4point formats the amounts: the claimable one gets a "+" prefix
        // and the buy and quit amounts get an " SC" suffix. The text of the four optional rows is
        // always set, but each row's visibility follows whether its own field is non-null.
        override fun convert(helper: BaseViewHolder, item: NodeHasBuy) {
            helper
                .setText(
                    R.id.tv_name, getString(
                        if (item.type != 100) R.string.node_super else R.string.node_normal
                    )
                )
                .setText(R.id.tv_can_get_num, "+" + item.canScGetAmount.to4point())
                .setText(
                    R.id.tv_buy_time,
                    getString(R.string.time_buy) + item.buyTime
                )
                .setText(
                    R.id.tv_get_out_time,
                    getString(R.string.time_quit) + item.quitTime
                )
                .setVisibleOrGone(R.id.tv_buy_time, item.buyTime != null)
                .setVisibleOrGone(R.id.tv_get_out_time, item.quitTime != null)
                .setVisibleOrGone(R.id.tv_buy_num, item.buyAmount != null)
                .setVisibleOrGone(R.id.tv_sell_num, item.quitAmount != null)
                .setText(
                    R.id.tv_buy_num, item.buyAmount.to4point() + " SC"
                )
                .setText(
                    R.id.tv_sell_num, item.quitAmount.to4point()+ " SC"
                )

        }

    }

}
