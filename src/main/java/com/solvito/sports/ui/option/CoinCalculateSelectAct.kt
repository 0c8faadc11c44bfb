/*
 * Lets the user pick one entry from CoinCalculateBean.list, holding the choice locally until the
 * Go button commits it. On commit, a changed choice replaces CoinCalculateBean.current, is saved
 * under "coin_current", and ActivityManager recreates the other activities. The screen finishes
 * either way.
 */
package com.solvito.sports.ui.option

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.widget.TopBar

class CoinCalculateSelectAct : NormalAct() {
    override val contentId: Int = R.layout.act_coin_calculate_select
    override val disableRefreshView: Boolean = true
    override fun initView() {
        super.initView()

        val topBar = findViewById<TopBar>(R.id.topBar)
        topBar.title(getString(R.string.update_coin_calculate))

        // Shared by the adapter's convert and the click listener. It starts at the global choice,
        // so that row is checked when the list first appears.
        var currentSelect : CoinCalculateBean = CoinCalculateBean.current
        val rv = findViewById<RecyclerView>(R.id.rv)
        val adapter = object : BaseQuickAdapter<CoinCalculateBean, BaseViewHolder>(R.layout.item_language_select, CoinCalculateBean.list) {
            override fun convert(helper: BaseViewHolder, item: CoinCalculateBean) {
                helper.setText(R.id.tv, item.nameRes)
                // The checked state is recomputed from currentSelect on every bind, so a row's
                // check box never keeps state of its own.
                helper.setChecked(R.id.cb, item == currentSelect)
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            currentSelect = adapter.data[position] as CoinCalculateBean
            // Rebinding every row unchecks the previously selected row as well as checking the new
            // one.
            adapter.notifyDataSetChanged()
        }
        rv.adapter = adapter

        val tvGo = findViewById<Button>(R.id.tv_go)
        tvGo.setOnClickListener {
            // Comparing codeName means tapping Go without a real change skips the save and the
            // recreation of other activities.
            if (CoinCalculateBean.current.codeName != currentSelect.codeName) {
                CoinCalculateBean.current = currentSelect
                prefs.edit().putString("coin_current", CoinCalculateBean.current.codeName).apply()
                ActivityManager.getInstance().recreateAllOtherActivity(this)
            }
            finish()
        }
    }
}
