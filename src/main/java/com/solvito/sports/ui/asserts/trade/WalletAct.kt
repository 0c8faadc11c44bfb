/*
 * Shows the saved payment methods in a list that reloads each time the screen resumes, replacing
 * the adapter's data with one page of size Int.MAX_VALUE. The top bar's add button opens a bottom
 * list of four choices and starts AddPayWayAct with the chosen position. The adapter draws each
 * row through the top-level mapping functions, which turn the numeric payWay and status codes into
 * string, icon and background resources. Tapping a row's QR icon opens an image dialog, and
 * tapping remove deletes the method on the server and drops the row once that succeeds.
 */
package com.solvito.sports.ui.asserts.trade

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.PayWayBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.TopBar
import com.solvito.sports.widget.dialog.showImageTipDialog
import com.uber.autodispose.AutoDispose
import com.wjp.justforfun.util.setVisibleOrGone
import org.jetbrains.anko.startActivity

class WalletAct : NormalAct() {

    override val contentId: Int get() = R.layout.act_list
    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.wallect_settting)
        // AddPayWayAct gets the list position under "type" (0 for the first entry up to 3 for the
        // last), not a payWay code such as 100 or 300.
        findViewById<TopBar>(R.id.topBar).rightImage(R.mipmap.ic_add) {
            XPopup.Builder(this)
                .asBottomList(
                    "选择付款方式", arrayOf(
                        "银行卡",
                        "微信",
                        "支付宝",
                        "PayPal"
                    ), intArrayOf(
                        R.mipmap.pay_bank,
                        R.mipmap.pay_wechat,
                        R.mipmap.pay_alipay,
                        R.mipmap.pay_paypal
                    )
                ) { position, text ->
                    startActivity<AddPayWayAct>("type" to position)
                }.show()
        }
        val rv = findViewById<RecyclerView>(R.id.rv)
        // payAdapter is set up as the activity is constructed, so it already exists when initView
        // runs.
        rv.adapter = payAdapter
    }

    val payAdapter = object : BaseQuickAdapter<PayWayBean, BaseViewHolder>(
        R.layout.item_pay_way
    ) {
        override fun convert(helper: BaseViewHolder, item: PayWayBean) {
            helper.setImageResource(R.id.iv_pay_way, toPayIcon(item.payWay))
            helper.setText(R.id.tv_pay_way, toPayName(item.payWay))
            helper.setText(R.id.tv_status, toStatusName(item.status))
            helper.setBackgroundRes(R.id.layout_pay, toPayBg(item.payWay))
            helper.setText(R.id.tv_account_name, item.name)
            helper.setText(R.id.tv_account, item.number)

            // The QR icon is shown only for payWay 100 and 200, the two codes the click handler
            // gives WeChat and Alipay titles.
            helper.setVisibleOrGone(R.id.iv_qr, item.payWay == 100 || item.payWay == 200)
            //银行卡
            if (item.payWay == 300) {
                helper.setText(
                    R.id.tv_account, item.bankName + "(${item.number}" +
                            ")"
                )
            }
            // Taps on both ids are sent to the child click listener set below.
            helper.addOnClickListener(R.id.tv_remove, R.id.iv_qr)
        }
    }.apply {
        setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View, position: Int
            ) {
                // The cast assumes that every item in the adapter is a PayWayBean.
                val bean = adapter.data[position] as PayWayBean
                when (view.id) {
                    R.id.iv_qr -> {
                        // Any payWay other than 100 gets the Alipay title, but the icon can only
                        // be tapped for 100 or 200.
                        val typeStr = if (bean.payWay == 100) {
                            getString(R.string.pay_wechat)
                        } else {
                            getString(R.string.pay_alipay)
                        }
                        showImageTipDialog(typeStr, bean.imgUrl ?: "")
                    }
                    R.id.tv_remove -> {
                        // The server deletes by the row's id sent as a string, and the list
                        // changes only when the call succeeds.
                        justService.del_pay_way(
                            hashMapOf("userPayWayId" to bean.id.toString()).toRequestBody()
                        ).io2ui()
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(object : BaseObserver<String>(baseAct) {
                                override fun onSuccess(t: BaseModel<String>) {
                                    // Removes the row where it is now, since the list may have
                                    // changed before the response arrived.
                                    adapter.data.indexOf(bean).takeIf { it >= 0 }?.let { adapter.remove(it) }
                                }
                            })
                    }
                }
            }
        })
    }

    override val disableRefreshView: Boolean get() = true
    override val disableScrollView: Boolean get() = true
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from AddPayWayAct reloads the list. Page 0
        // with size Int.MAX_VALUE asks for every entry in one page.
        justService.get_pay_way(
            hashMapOf(
                "page" to 0,
                "size" to Int.MAX_VALUE
            )
        ).io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<Page<PayWayBean>>(this@WalletAct) {
                override fun onSuccess(t: BaseModel<Page<PayWayBean>>) {
                    // A null page or null list keeps the rows already shown, while a list replaces
                    // them all.
                    t.data?.data?.also {
                        payAdapter.setNewData(it)
                    }
                }
            })

    }
}

/**
 * A null or unknown status falls back to the same string as 100.
 */
internal fun toStatusName(status: Int?): Int = when (status) {
    100 -> R.string.pay_way_status_0
    200 -> R.string.pay_way_status_1
    300 -> R.string.pay_way_status_2
    else -> R.string.pay_way_status_0
}

/**
 * A null or unknown payWay is named as a bank card, as toPayIcon and toPayBg also do.
 */
fun toPayName(payWay: Int?): Int = when (payWay) {
    100 -> R.string.pay_wechat
    200 -> R.string.pay_alipay
    300 -> R.string.pay_bank
    400 -> R.string.pay_paypal
    else -> R.string.pay_bank
}

fun toPayIcon(payWay: Int?): Int = when (payWay) {
    100 -> R.mipmap.pay_wechat
    200 -> R.mipmap.pay_alipay
    300 -> R.mipmap.pay_bank
    400 -> R.mipmap.pay_paypal
    // Only the icon mapping knows 500, so such a row has this icon but the bank name and bank
    // background.
    500 -> R.mipmap.coin_usdt
    else -> R.mipmap.pay_bank
}
internal fun toPayBg(payWay: Int?): Int = when (payWay) {
    100 -> R.drawable.bg_pay_wechat
    200 -> R.drawable.bg_pay_alipay
    300 -> R.drawable.bg_pay_bank
    400 -> R.drawable.bg_pay_paypal
    else -> R.drawable.bg_pay_bank
}
