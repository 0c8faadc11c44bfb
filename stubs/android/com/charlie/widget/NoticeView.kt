// Stand-in for NoticeView (com.charlie.widget): only the members this app calls.
package com.charlie.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import android.widget.ViewFlipper

/** Shows the notices one at a time, flipping to the next every three seconds. */
class NoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    fun setNotices(notices: List<String>?) {
        stopFlipping()
        removeAllViews()
        notices?.forEach { addView(TextView(context).apply { text = it; maxLines = 1 }) }
        flipInterval = 3000
        if (childCount > 1) startFlipping()
    }
}
