/*
 * Shows the user's published orders in two tabs, buy and sell, each a BaseListFrag that loads
 * get_legal_order with its own query. Every row shows the user, the remaining amount, a money
 * range and the price, with a cancel button. Tapping cancel calls cancel_order, and the row is
 * removed once the server confirms. Saved state is dropped, so the pager, its fragments and their
 * adapters are always built fresh. An intent extra can open the sell tab first.
 */
package com.solvito.sports.ui.asserts.trade

import android.os.Bundle
import androidx.fragment.app.FragmentStatePagerAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.phoneOrEmail
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_my_publish_order.*

class MyPublishOrderAct : NormalAct() {
    var tab_buy_or_sell: Int = 0

    override val contentId: Int
        get() = R.layout.act_my_publish_order
    override val disableRefreshView: Boolean
        get() = true
    override val disableScrollView: Boolean
        get() = true

    /** Its list pages hold a call and an adapter that no saved state can carry: they are made anew, not restored. */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    // Left empty so the base restore logic never runs, which matches passing null to
    // super.onCreate.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun initView() {
        super.initView()
        topBar.title(R.string.my_publish_order)
        val tabs = listOf(getString(R.string.my_order_buy), getString(R.string.my_order_sell))
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the
        // other page stays at most started. getItem runs whenever a page must be created, so each
        // call builds a new fragment, query map and adapter.
        view_pager.adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                // The position picks the query type: position 0, the buy tab, sends type 100, and
                // position 1, the sell tab, sends 200. Both tabs send status 100.
                override fun getItem(position: Int) =
                    BaseListFrag(
                        justService::get_legal_order,
                        hashMapOf(
                            "status" to 100,
                            "uid" to prefs.getString("userId", ""),
                            "type" to if (position == 0) 100 else 200
                        ),
                        object :
                            BaseQuickAdapter<TradeBean, BaseViewHolder>(R.layout.item_trade) {
                            override fun convert(helper: BaseViewHolder, item: TradeBean) {
                                helper.setText(
                                    R.id.tv_username,
                                    phoneOrEmail(item.userPhone, item.userName)
                                )
                                // A null currencyName makes the safe call yield null, and the
                                // template then prints the text null after the amount.
                                helper.setText(
                                    R.id.tv_number,
                                    "${item.leftAmount.to4point()} ${item.currencyName?.toUpperCase()}"
                                )
                                // Shows the lowMoney to leftMoney span with a fixed USDT label,
                                // for example "100-500 USDT".
                                helper.setText(
                                    R.id.tv_range,
                                    "${item.lowMoney()}-${item.leftMoney()} USDT"
                                )

                                helper.setText(R.id.tv_price, item.price.to4point())
                                helper.setText(R.id.tv_action, getString(R.string.cancel_order))
                                // Registers tv_action as a child view so that taps on it reach the
                                // setOnItemChildClickListener below.
                                helper.addOnClickListener(R.id.tv_action)
                            }
                        }.apply {
                            // The TradeBean is read at tap time and captured, so the removal after
                            // the request can find the row again even if positions have shifted.
                            setOnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view, i: Int ->
                                val item: TradeBean = adapter.data[i] as TradeBean
                                justService.cancel_order(hashMapOf("orderId" to item.id.toString()).toRequestBody())
                                    .io2ui()
                                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                                    .subscribe(object :
                                        BaseObserver<String>(
                                            baseAct
                                        ) {
                                        override fun onSuccess(t: BaseModel<String>) {
                                            // The row is removed only after the server confirms,
                                            // at the place where it is now.
                                            adapter.data.indexOf(item).takeIf { it >= 0 }?.let { adapter.remove(it) }
                                        }
                                    })
                            }
                        }
                    )

                // Two pages, one per title in tabs, and the same list supplies the tab labels.
                override fun getCount() = tabs.size
                override fun getPageTitle(position: Int) = tabs[position]
            }

        // The tab layout takes its tabs and titles from the pager adapter's getCount and
        // getPageTitle.
        tab_layout.setupWithViewPager(view_pager)

        // Only the value 1 switches to the sell tab; a missing extra or any other value leaves the
        // buy tab selected.
        if (intent.getIntExtra("type_buy_or_sell", 0) == 1) {
            tab_layout.selectTab(tab_layout.getTabAt(1))
        }
    }
}
