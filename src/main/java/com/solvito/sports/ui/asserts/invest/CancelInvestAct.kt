/*
 * Shows one purchased NodeHasBuy taken from the launching Intent and lets the user quit it.
 * initView fills the card from that object. It hides the action area for a type-200 item that
 * cannot unlock, and shows a fee warning while fewer days have passed than the freeze period.
 * Confirming asks for a trade password and sends it, with the item's id, to quit_static through
 * io2ui. On success it toasts the server message and finishes HasBuyListAct and then this screen.
 * The request is bound to scopeProvider through AutoDispose, so it is disposed with that scope.
 */
package com.solvito.sports.ui.asserts.invest

import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.NodeHasBuy
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.dialog.showPasswordDialog

import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_cancel_node.*

class CancelInvestAct : NormalAct() {

    override val contentId = R.layout.act_cancel_node

    override val disableRefreshView: Boolean
        get() = true

    override val disableScrollView: Boolean = true

    override fun initView() {
        super.initView()
        topBar.title(getString(R.string.node_cancel_and_get_out))
        // Requires a "nodeHasBuy" extra, and if it is absent the cast of null to the non-null
        // NodeHasBuy type throws.
        val buy = intent.getSerializableExtra("nodeHasBuy") as NodeHasBuy
        tv_current_day.text = (buy.alreadyDays ?: 0).toString()
        tv_num_usdt.text = buy.canUsdtGetAmount.to4point() + " SC"
        tv_num_sc.text = buy.canUsdtGetAmount.toCurrentValue()
        //周期静态且不可解锁时，隐藏底部操作区和提示
        if (buy.type == 200 && !buy.canUnLock) {
            layout_bottom.setVisibleOrGone(false)
            tv_tip.setVisibleOrGone(false)
            tv_system_fee_introduce.setVisibleOrGone(false)
        }
        // Null day counts are read as 0, so with alreadyDays 3 and freezeDay 7 the fee warning
        // shows, and with alreadyDays 7 it is hidden.
        val show = (buy.alreadyDays ?: 0) < (buy.freezeDay ?: 0)
        tv_system_fee.setVisibleOrGone(show)
        tv_system_fee.text = "${getString(R.string.node_cancel_warn_0)} ${buy.freezeDay} ${getString(R.string.node_cancel_warn_1)}"
        // Type 100 gets the silver background, and every other type, 200 included, gets orange.
        layout_card.setBackgroundResource(if (buy.type == 100) R.drawable.bg_silver_conner else R.drawable.bg_orange_conner)
        tv_go.setOnClickListener {
            showPasswordDialog {
                justService
                        .quit_static(hashMapOf("staticAssetId" to buy.id.toString(), "tradePassword" to it.trim()).toRequestBody())
                        .io2ui().`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>(baseAct) {
                            override fun onSuccess(t: BaseModel<String>) {
                                toast(t.msg)
                                ActivityManager.getInstance().finishActivity(HasBuyListAct::class.java)
                                finish()
                            }
                        })
            }
        }
        tv_continue.setOnClickListener {
            finish()
        }
    }
}
