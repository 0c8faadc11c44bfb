/*
 * Presents a searchable list of regions with their calling codes and returns the chosen one to the
 * caller. fetchData loads the regions from justService, sorts them, and hands them to
 * regionAdapter, which draws a letter header at the start of each capital group. The side bar
 * scrolls to a letter's group, and the search box filters the list. Tapping an item sets RESULT_OK
 * with the code and name, then finishes. initView must set locale before any item is bound or
 * searched.
 */
package com.solvito.sports.ui.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.RegionBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import com.wjp.justforfun.util.setVisibleOrGone
import kotlinx.android.synthetic.main.act_regoin_select.*
import java.util.Locale
import java.util.concurrent.TimeUnit

class RegionSelectAct : NormalAct() {

    companion object {
        const val REQUEST_CODE = 116
    }

    override val contentId: Int
        get() = R.layout.act_regoin_select
    
    override val disableRefreshView: Boolean
        get() = true
    override val disableScrollView: Boolean
        get() = true
    /**
     * Decides whether names come from countryCn (only for Locale.SIMPLIFIED_CHINESE) or from
     * country, for display, search and the returned name alike.
     */
    lateinit var locale: Locale
    
    override fun initView() {
        super.initView()
        topBar.setVisibleOrGone(false)
        findViewById<TextView>(R.id.top_bar_cancel).setOnClickListener { finish() }
        locale = LanguageUtil.getCurrentLocale(this)
        rv_region.adapter = regionAdapter
        // Scans from the top and scrolls to the first item whose capital matches the selected
        // letter, placing it at the top. Because the data is sorted, that item is the start of its
        // group. If no item matches, the list does not move.
        side_bar.setOnSelectIndexItemListener {
            for ((index, region) in regionAdapter.data.withIndex()) {
                if (region.capital() == it) {
                    (rv_region.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                    return@setOnSelectIndexItemListener
                }
            }
        }
    }
    
    /**
     * Holds the full sorted list so a blank query can restore it after filtering.
     */
    var dataList = listOf<RegionBean>()
    val regionAdapter: BaseQuickAdapter<RegionBean, BaseViewHolder> = object : BaseQuickAdapter<RegionBean, BaseViewHolder>(R.layout.item_region) {
        override fun convert(helper: BaseViewHolder, item: RegionBean) {
            // The letter header is shown only on the first item of each capital group
            helper.setText(R.id.tv_region_name, (if (locale == Locale.SIMPLIFIED_CHINESE) item.countryCn else item.country))
                .setText(R.id.tv_region_code, "+${item.countryAreaCode}")
                .setText(R.id.tv_header_letter, item.capital())
                .setVisibleOrGone(R.id.tv_header_letter, if (helper.layoutPosition == 0) {
                    true
                } else {
                    // Compares against the previous item in the adapter's current data, so headers
                    // stay correct on filtered lists too. For example, capitals A, A, B show
                    // headers at positions 0 and 2 only.
                    item.capital() != data[helper.adapterPosition - 1]?.capital()
                })
        }
    }.apply {
        // Reads from the adapter's current data, so the position maps correctly even while a
        // search filter is applied.
        setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as RegionBean
            val intent = Intent()
            intent.putExtra("code", bean.countryAreaCode)
            intent.putExtra("name", if (locale == Locale.SIMPLIFIED_CHINESE) bean.countryCn else bean.country)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The observer receives onDataLoad, and AutoDispose ends the request when scopeProvider's
     * scope ends.
     */
    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        justService.get_regoin_code().io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<List<RegionBean>>(baseAct, onDataLoad) {
                override fun onSuccess(t: BaseModel<List<RegionBean>>) {
                    // If the response has no data, the list stays empty and no search listener is
                    // attached.
                    t.data?.let { list ->
                        // Kept sorted, so search results and a blank query keep the order the
                        // side bar and letter headers depend on.
                        dataList = list.sorted()
                        regionAdapter.setNewData(dataList)
                        // Search only starts once data exists. skipInitialValue ignores the text
                        // present at subscription time. The debounce waits 500 ms after the last
                        // keystroke, and its result is moved back to the main thread before
                        // touching the adapter.
                        et_search.textChanges().skipInitialValue()
                            .debounce(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe { text ->
                                if (text.isBlank()) {
                                    regionAdapter.setNewData(dataList)
                                } else {
                                    val result = mutableListOf<RegionBean>()
                                    dataList.forEach { bean ->
                                        val nameContains: Boolean
                                        val codeContains: Boolean
                                        // The match is a case-sensitive substring test on the
                                        // locale's name field or on the area code. For example,
                                        // typing "4" keeps any code containing 4, such as "44".
                                        if (locale == Locale.SIMPLIFIED_CHINESE) {
                                            nameContains = bean.countryCn.contains(text.toString())
                                            codeContains = bean.countryAreaCode.contains(text.toString())
                                        } else {
                                            nameContains = bean.country.contains(text.toString())
                                            codeContains = bean.countryAreaCode.contains(text.toString())
                                        }
                                        // Each bean is added at most once, even when both its name
                                        // and its code match.
                                        if (nameContains or codeContains) result.add(bean)
                                    }
                                    regionAdapter.setNewData(result)
                                }
                            }
                        }
                    }
                })
    }
}
