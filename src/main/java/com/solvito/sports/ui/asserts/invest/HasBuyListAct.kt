/*
 * Lists the nodes the user has bought for one node type, in a single request that asks for page 0
 * with size Int.MAX_VALUE. The request type comes from the node_type extra: 0 maps to 100 and
 * anything else to 200, always with status 100. Loading runs in onResume rather than at init, so
 * the list also reloads when the user comes back from CancelInvestAct. Each row is styled by
 * item.type. Its unlock button opens CancelInvestAct with that row's item.
 */
package com.solvito.sports.ui.asserts.invest

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.NodeHasBuy
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_invest_has_buy_list.*
import org.jetbrains.anko.startActivity

class HasBuyListAct : NormalAct() {
    override val contentId: Int= R.layout.act_invest_has_buy_list

    var node_type:Int=0
    override fun initView() {
        super.initView()

        topBar.title(getString(R.string.node_has_buy_list))
        // A missing extra defaults to 0, which requests type 100.
        node_type=intent.getIntExtra("node_type",0)
        rv.adapter=buyAdapter
    }
    override fun onResume() {
        super.onResume()
        fetchData()
    }
    val buyAdapter: BaseQuickAdapter<NodeHasBuy, BaseViewHolder> =
        object :
            BaseQuickAdapter<NodeHasBuy, BaseViewHolder>(R.layout.item_invest_buy_list){
            override fun convert(helper: BaseViewHolder, item: NodeHasBuy) {

                //背景
                helper.setBackgroundRes(
                    R.id.container,
                    when(item.type){
                        // Type 100 gets the silver background; every other type gets yellow.
                        100-> R.drawable.bg_silver_conner
                        else-> R.drawable.bg_yellow_conner
                    }
                )


                helper.setText(
                    R.id.tv_pool_assert, item.assetAmount.to4point()
                )

                helper.setTextColor(
                    R.id.tv_lock_days,
                    when(item.type){
                        // This matches the background choice: type 100 uses the money colour and
                        // other types use white.
                        100->resources.getColor(R.color.money)
                        else-> resources.getColor(R.color.white)

                    }
                )
                //锁定天数

                helper.setText(
                    R.id.tv_lock_days,
                    when(item.type){
                        // Other types show the lockDay of investNodeList[1] with the day suffix.
                        // For example, a lockDay of 30 shows "30" followed by the day string. The
                        // list needs at least two entries or this throws.
                        100->resources.getText(R.string.invest_buy_and_get)
                        else->"${(App.config.investNodeList[1].lockDay)}${resources.getText(R.string.day)}"
                    }

                )

                //时间
                helper.setText(
                    R.id.tv_time_buy,item.buyTime
                )



                //昨日收益
                helper.setText(
                    R.id.tv_profit_yesterday,item.staticYesterdayProfitAmount.to4point()
                )


                //累计收益
                helper.setText(
                    R.id.tv_profit_accumulate,item.staticTotalProfitAmount.to4point()
                )

                helper.setText(
                    R.id.tv_capital,item.buyAmount.to4point()
                )

                // The button is shown only when canUnLock is true, so hidden rows can't be tapped.
                helper.getView<View>(R.id.tv_get_money_out).run {
                    setVisibleOrGone(item.canUnLock )
                    // Routes the button tap to the item-child listener set below.
                    helper.addOnClickListener(R.id.tv_get_money_out)
                }


            }
        }.apply {
            // i is the row position in adapter.data. The item is passed as the extra "nodeHasBuy",
            // so NodeHasBuy must be a type Anko can put into an intent.
            setOnItemChildClickListener{adapter, view, i->
                val  nodeHasBuy=adapter.data[i] as NodeHasBuy
                startActivity<CancelInvestAct>("nodeHasBuy" to nodeHasBuy)

            }
        }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)

        justService
            .get_static_assert(hashMapOf(
                "type" to when(node_type){
                    0->100
                    else->200
                },
                "status" to 100,
                "page" to 0,
                "size" to Int.MAX_VALUE
            ))
            .io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<Page<NodeHasBuy>>(this,onDataLoad){
                override fun onSuccess(t: BaseModel<Page<NodeHasBuy>>) {
                    // Replaces the whole list on each load, because page 0 already holds every
                    // row. finishRefresh runs only on success.
                    buyAdapter.setNewData(t.data?.data)
                    refresh.finishRefresh()
                }
            })
    }

    /**
     * Returning true skips the initial fetch, and onResume performs the first load instead.
     */
    override val disableFetchDataAtInitData: Boolean
        get() = true
}
