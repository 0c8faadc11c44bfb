// Stand-in for SmartRefreshLayout 1.x ClassicsFooter: only the members this app calls.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.widget.FrameLayout

/** Returned by the app's footer creator; loading more shows no footer here. */
class ClassicsFooter(context: Context) : FrameLayout(context) {
    fun setDrawableSize(size: Float) = this
}
