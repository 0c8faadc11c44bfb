/*
 * Shows team records in a list, each with a contact, a profit amount and a valid flag, under three
 * team counts. It reuses the node record layout with a different title. fetchData loads every
 * record in one request for page 0 with size Int.MAX_VALUE and loads the statistics in a second,
 * independent request. Both requests are tied to scopeProvider through AutoDispose.
 */
package com.solvito.sports.ui.asserts.myprofit

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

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
import com.solvito.sports.util.phoneOrEmail
import com.solvito.sports.util.to4point
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose.autoDisposable

class TeamNumberProfitRecordAct : NormalAct() {
    override val contentId: Int get() {
        return R.layout.act_node_profit_record
    }

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.my_profit_list_title_0)

        findViewById<RecyclerView>(R.id.rv).run {
            adapter = nodeAdapter
        }
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        justService.get_team(
            hashMapOf<String, Any>(
                "page" to 0,
                "size" to Int.MAX_VALUE
            )
        ).io2ui().`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<Page<ProfitRecordBean>>(this, onDataLoad) {
                // Only this request receives onDataLoad; setNewData replaces the current rows with
                // the page's item list.
                override fun onSuccess(t: BaseModel<Page<ProfitRecordBean>>) {
                    nodeAdapter.setNewData(t.data?.data)

                }
            })

        justService.get_team_statatics().io2ui()
            .`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<TeamStatisticsBean>(this) {
                override fun onSuccess(t: BaseModel<TeamStatisticsBean>) {
                    // With no data in the response, the counts stay as they were.
                    t.data?.let {
                        findViewById<TextView>(R.id.tv_direct_number).text = it.referSize
                        findViewById<TextView>(R.id.tv_team_number).text = it.teamSize
                        findViewById<TextView>(R.id.tv_gettable_number).text = it.paidSize
                    }
                }
            })
    }


    val nodeAdapter = object :
        BaseQuickAdapter<ProfitRecordBean, BaseViewHolder>(R.layout.item_record_common) {
        // The left column shows the contact that phoneOrEmail picks from phone and mail, then the
        // paid flag: only the exact string "0" shows as invalid, and anything else, such as "1" or
        // null, shows as valid. The right column shows a fixed profit label above the to4point
        // amount with " SC" appended.
        override fun convert(helper: BaseViewHolder, item: ProfitRecordBean) {
            helper
                .setText(
                    R.id.tv_left_0,
                    phoneOrEmail(item.userPhone,item.userMail)
                )
                .setText(R.id.tv_right_0, R.string.profit)
                .setText(
                    R.id.tv_right_1, item.profitAmount.to4point() + " SC"
                )
                .setText(
                    R.id.tv_left_1, if (item.paid == "0") getString(R.string.invalid) else getString(
                        R.string.valid
                    )
                )

        }

    }

}
