/*
 * Shows a static help screen: fetchData has nothing to load and reports completion at once, and
 * initView only sets the top bar title from a string resource.
 */
package com.solvito.sports.ui.home

import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.widget.TopBar

class HelpGetCoinAct : NormalAct() {
    override val contentId: Int
        get() = R.layout.act_help_get_coin

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        onDataLoad()
    }

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(getString(R.string.how_to_get_sas))
    }
}
