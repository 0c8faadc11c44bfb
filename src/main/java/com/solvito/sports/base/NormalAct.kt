/*
 * Base screen that places a subclass layout, given by contentId, inside the refresh and
 * scroll_view wrappers from act_normal. It can strip either wrapper, and it calls fetchData both
 * at startup and on pull-to-refresh. Subclasses override fetchData and call the passed callback,
 * which ends the refresh animation.
 */
package com.solvito.sports.base

import android.content.SharedPreferences
import android.view.LayoutInflater
import com.solvito.sports.R
import com.solvito.sports.base.view.activity.BaseActivity
import com.solvito.sports.http.service.JustService
import crossoverone.statuslib.StatusUtil
import kotlinx.android.synthetic.main.act_normal.*
import org.kodein.di.generic.instance

abstract class NormalAct : BaseActivity() {
    override val layoutId = R.layout.act_normal

    abstract val contentId: Int

    val justService by instance<JustService>()

    val prefs by instance<SharedPreferences>()


    open val disableFetchDataAtInitData = false

    open val disableRefreshView = false

    open val disableScrollView = false

    override fun initView() {
        val statusBarColor: Int = resources.getColor(R.color.statusBg)
        StatusUtil.setUseStatusBarColor(this, statusBarColor)


        // The scroll view is unwrapped first, so the refresh branch below knows whether content or
        // scroll_view is now the child of refresh.
        if (disableScrollView) {
            scroll_view.removeView(content)
            refresh.removeView(scroll_view)
            refresh.addView(content)
        }
        if (disableRefreshView) {
            if (disableScrollView) {
                refresh.removeView(content)
                activity_root.removeView(refresh)
                activity_root.addView(content)
            } else {
                refresh.removeView(scroll_view)
                activity_root.removeView(refresh)
                activity_root.addView(scroll_view)
            }
        }

        // Inflation runs after any re-parenting, so the subclass layout lands in content wherever
        // content now sits.
        LayoutInflater.from(this).inflate(contentId, content, true)

        refresh.setEnableRefresh(true)
        refresh.setEnableLoadMore(false)

        // Each pull calls fetchData with the default onDataLoad, so refresh only finishes when the
        // override invokes that callback.
        refresh.setOnRefreshListener {
            fetchData()
        }
    }

    private fun onDataLoad() {
        refresh.finishRefresh()
    }

    open fun fetchData(onDataLoad: () -> Unit = ::onDataLoad) {

    }

    /**
     * BaseActivity.onCreate calls this after initView, so refresh is already set up even when this
     * skips the first fetch.
     */
    override fun initData() {
        if (!disableFetchDataAtInitData) {
            fetchData()
        }

    }
}
