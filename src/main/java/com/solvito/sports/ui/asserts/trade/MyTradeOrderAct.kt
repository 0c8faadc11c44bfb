/*
 * Shows the user's trade orders on three tabbed pages: unfinished, finished and cancelled. Each
 * page is a BaseListFrag that loads orders through justService::get_legal_order_trade. The pager
 * adapter gives each page its own parameter map, holding a status filter and the stored user id.
 * The tab layout takes its labels from the adapter's page titles.
 */
package com.solvito.sports.ui.asserts.trade

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.ui.asserts.trade.adapter.MyTradeAdapter
import kotlinx.android.synthetic.main.act_my_trade_order.*

class MyTradeOrderAct : NormalAct() {


    override val disableRefreshView: Boolean get() {
        return true
    }

    override val disableScrollView: Boolean get() {
        return true
    }

    override val contentId: Int get() {
        return R.layout.act_my_trade_order
    }

    /** Its list pages hold a call and an adapter that no saved state can carry: they are made anew, not restored. */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    // Left empty, which fits the null passed up in onCreate: no saved hierarchy state is applied
    // to the rebuilt pages.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun initView() {
        super.initView()
        topBar.title(R.string.order)

        val titles = listOf(getString(R.string.order_status_unfinish), getString(R.string.order_status_finished), getString(R.string.order_status_cancel))

        // With this behaviour only the visible page is resumed. Because it is a state adapter,
        // pages that leave the screen can be destroyed and built again through getItem.
        view_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                val parm = hashMapOf<String, Any>()
                // The position order matches titles: 0 is unfinished, 1 finished and 2 cancelled.
                // Other positions get an empty filter, but getCount keeps positions below 3.
                parm["status"] = when (position) {
                    0 -> "100,200"
                    1 -> "300"
                    2 -> "500,600"
                    else -> ""
                }
                // The uid is added to the same map; it is an empty string if no "userId"
                // preference is stored.
                return BaseListFrag(justService::get_legal_order_trade, parm.apply { this["uid"] = prefs.getString("userId", "") }, MyTradeAdapter())
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        tab_layout.setupWithViewPager(view_pager)
    }
}
