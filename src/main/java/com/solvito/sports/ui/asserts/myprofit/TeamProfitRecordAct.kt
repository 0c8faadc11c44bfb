/*
 * Shows a team's profit records together with team headcount figures. The "type" extra is read in
 * initView and decides both the title and the record types the list query asks for. fetchData then
 * starts two independent requests: one fills the record list through nodeAdapter, and one fills
 * the three counters from the team statistics. fetchData reads type, so type must be set before
 * fetchData runs.
 */
package com.solvito.sports.ui.asserts.myprofit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.ProfitRecordBean
import com.solvito.sports.data.service.TeamStatisticsBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toMail
import com.solvito.sports.util.toPhone
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_node_profit_record.*

/**
 * 我的收益-战队收益
 */
class TeamProfitRecordAct : NormalAct() {
    var type = 101

    val nodeAdapter = object : BaseQuickAdapter<ProfitRecordBean, BaseViewHolder>(R.layout.item_record_common) {
        override fun convert(helper: BaseViewHolder, item: ProfitRecordBean) {
            // A record with a phone number is labelled by that number; only a record without one
            // falls back to its email.
            helper.setText(R.id.tv_left_0, if (item.userPhone != null) item.userPhone.toPhone() else item.userMail.toMail())
            helper.setText(R.id.tv_right_0, R.string.profit)
            helper.setText(R.id.tv_right_1, "${item.changeAmount.to4point()} SC")
        }
    }

    override fun initView() {
        super.initView()
        // A missing extra keeps the default 101, the same as the field's initial value.
        type = intent.getIntExtra("type", 101)
        // Types 101 and 103 share the same title, and any other type leaves the title empty.
        val title = when (type) {
            101 -> getString(R.string.my_profit_list_title_7)
            102 -> getString(R.string.my_profit_list_title_6)
            103 -> getString(R.string.my_profit_list_title_7)
            104 -> getString(R.string.my_profit_list_title_8)
            else -> ""
        }
        topBar.title(title)
        rv.adapter = nodeAdapter
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // Type 104 asks for four fixed codes, while other types ask for the type plus the same
        // type shifted by 300 (102 gives "102,402"). Page 0 with size Int.MAX_VALUE requests every
        // record in a single page.
        justService.get_user_profit_pool(hashMapOf(
                "type" to if (type == 104) "104,105,404,405" else "$type,${type + 300}",
                "page" to 0,
                "size" to Int.MAX_VALUE
        ))
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Page<ProfitRecordBean>>(this@TeamProfitRecordAct, onDataLoad) {
                    override fun onSuccess(t: BaseModel<Page<ProfitRecordBean>>) {
                        // The returned list replaces the adapter's whole list rather than being
                        // appended to it.
                        nodeAdapter.setNewData(t.data?.data)
                    }
                })

        // This observer gets no onDataLoad, so only the record request reports loading completion.
        justService.get_team_statatics()
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<TeamStatisticsBean>(this@TeamProfitRecordAct) {
                    override fun onSuccess(t: BaseModel<TeamStatisticsBean>) {
                        // When the response carries no data, the three counters keep their current
                        // text.
                        t.data?.let {
                            tv_direct_number.text = it.referSize
                            tv_team_number.text = it.teamSize
                            tv_gettable_number.text = it.paidSize
                        }
                    }
                })
    }

    override val contentId: Int get() = R.layout.act_node_profit_record
}
