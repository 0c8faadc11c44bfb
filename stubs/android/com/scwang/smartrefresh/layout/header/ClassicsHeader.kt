// Stand-in for SmartRefreshLayout 1.x ClassicsHeader: only the members this app calls.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.widget.FrameLayout

/** Returned by the app's header creator; the SwipeRefreshLayout spinner is drawn instead of it. */
class ClassicsHeader(context: Context) : FrameLayout(context)
