/*
 * Shows the user's umbrella support. The header comes from a MyProfitBeam passed in as the "item"
 * extra: a rank icon and the static SC amount measured against a fixed 60000 SC. The record list
 * below it is fetched all at once from the purchase records. A top-level extension maps a social
 * level number to its rank icon.
 */
package com.solvito.sports.ui.asserts.myprofit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.MyProfitBeam
import com.solvito.sports.data.service.ProfitRecordBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.phoneOrEmail
import com.solvito.sports.util.to4point
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_node_profit_umbrella.*

/**
 * 我的收益-我的伞支持
 */
class UmbrellaRecordAct : NormalAct() {
    val nodeAdapter = object : BaseQuickAdapter<ProfitRecordBean, BaseViewHolder>(R.layout.item_record_common) {
        override fun convert(helper: BaseViewHolder, item: ProfitRecordBean) {
            // phoneOrEmail picks the label from the record's phone and email fields.
            helper.setText(R.id.tv_left_0, phoneOrEmail(item.userPhone, item.userMail))
            helper.setText(R.id.tv_right_0, R.string.profit)
            helper.setText(R.id.tv_right_1, "${item.changeAmount.to4point()} SC")
        }
    }

    override fun initView() {
        super.initView()
        topBar.title(R.string.my_profit_list_title_4)
        // The non-null cast throws if the extra is missing or is not a MyProfitBeam.
        val item = intent.getSerializableExtra("item") as MyProfitBeam
        iv_rank.setImageResource(item.socialLevel.toSocialLevelRes())
        // For example, an amount of 1234.5 renders as the 4-decimal form of 1234.5 followed by
        // "SC/60000 SC".
        tv_num_umbrella.text = "${item.scSocialStaticAmount.to4point()} SC/60000 SC"
        rv.adapter = nodeAdapter
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // Page 0 with size Int.MAX_VALUE loads every record in one request, with no paging.
        justService.get_buy_static(hashMapOf(
                "page" to 0,
                "size" to Int.MAX_VALUE
        ))
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Page<ProfitRecordBean>>(this@UmbrellaRecordAct, onDataLoad) {
                    override fun onSuccess(t: BaseModel<Page<ProfitRecordBean>>) {
                        nodeAdapter.setNewData(t.data?.data)
                    }
                })
    }

    override val contentId: Int get() = R.layout.act_node_profit_umbrella
}

/**
 * Levels 1–5 map to icn_lever_0 through icn_lever_4, one index lower. A null or out-of-range level
 * gets a transparent system drawable, so the icon shows nothing.
 */
fun Int?.toSocialLevelRes(): Int = when (this) {
    1 -> R.mipmap.icn_lever_0
    2 -> R.mipmap.icn_lever_1
    3 -> R.mipmap.icn_lever_2
    4 -> R.mipmap.icn_lever_3
    5 -> R.mipmap.icn_lever_4
    else -> android.R.drawable.screen_background_light_transparent
}
