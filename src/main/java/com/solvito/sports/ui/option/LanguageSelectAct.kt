/*
 * Lets the user pick one of four languages and applies it on confirm. current holds the locale in
 * effect when the screen opened, and currentSelect holds the pending choice. The list changes only
 * currentSelect, and the confirm button compares the two. Both comparisons use only the language
 * code, so locales that differ only by country count as equal.
 */
package com.solvito.sports.ui.option

import android.util.Log
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.widget.TopBar
import java.util.Locale

class LanguageSelectAct : NormalAct() {
    lateinit var current: Locale
    lateinit var currentSelect: Locale
    override val contentId: Int = R.layout.act_language_select
    override val disableRefreshView: Boolean = true
    override fun initView() {
        super.initView()
        //region 顶部
        findViewById<TopBar>(R.id.topBar)
            .title(getString(R.string.language))
        //endregion 顶部
        current = LanguageUtil.getCurrentLocale(this)
        // Starting currentSelect equal to current marks the language in use as checked and leaves
        // confirm doing nothing until another language is picked.
        currentSelect = current
        Log.d("lang", "onCreate current:${current.language}")
        Log.d("lang", "onCreate currentSelect:${currentSelect.language}")
        findViewById<RecyclerView>(R.id.rv)
            .apply {
                adapter =
                    object : BaseQuickAdapter<ItemLanguage, BaseViewHolder>(
                        R.layout.item_language_select,
                        mutableListOf(
                            ItemLanguage(getString(R.string.locale_enghlish), Locale.ENGLISH),
                            ItemLanguage(
                                getString(R.string.locale_simple_chinese),
                                Locale.SIMPLIFIED_CHINESE
                            ),
                            ItemLanguage(getString(R.string.locale_japanese), Locale.JAPANESE),
                            ItemLanguage(getString(R.string.locale_korean), Locale.KOREAN)
                        )
                    ) {
                        // Checkbox state is derived from currentSelect on every bind rather than
                        // stored per item, so a full refresh is enough to move the check.
                        override fun convert(helper: BaseViewHolder, item: ItemLanguage) {
                            helper
                                .setText(R.id.tv, item.name)
                                .setChecked(R.id.cb, currentSelect.language == item.locale.language)
                        }
                    }.apply {
                        setOnItemClickListener { adapter, view, position ->
                            val item = adapter.data[position] as ItemLanguage
                            // Tapping the language that is already selected changes nothing;
                            // otherwise the whole list is rebound so the old check clears and the
                            // new one appears.
                            if (item.locale.language != currentSelect.language) {
                                currentSelect = item.locale
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
            }
        findViewById<Button>(R.id.tv_go)
            .setOnClickListener {
                if (current.language != currentSelect.language) {
                    // The new locale is applied on the application context; the other open
                    // activities are recreated only when updateLocale reports a change, while this
                    // one is recreated either way.
                    val updated = LanguageUtil.updateLocale(App.INSTANCE.applicationContext, currentSelect)
                    Log.d("lang", "d:${current.language}")
                    if (updated) {
                        ActivityManager.getInstance().recreateAllOtherActivity(baseAct)
                    }
                    recreate()
                    // The region list in App.config is rebuilt from five string resources here,
                    // after the locale update.
                    App.config.regionList = listOf(
                        getString(R.string.reigon_0),
                        getString(R.string.reigon_1),
                        getString(R.string.reigon_2),
                        getString(R.string.region_3),
                        getString(R.string.region_4)
                    )
                }
            }
    }
}
