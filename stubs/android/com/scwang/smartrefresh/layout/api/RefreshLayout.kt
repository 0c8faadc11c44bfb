// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout and the default header/footer creators:
// only the members this app calls.
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.view.View

interface RefreshLayout {
    /** First colour: background of the refresh indicator; the rest: its foreground. */
    fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout
}

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): View
}

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): View
}
