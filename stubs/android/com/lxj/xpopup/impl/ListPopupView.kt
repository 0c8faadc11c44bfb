// Stand-in for XPopup's bottom list and attach list popups: only the members this app calls.
package com.lxj.xpopup.impl

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnSelectListener

/** An optional title and one clickable row per text; a click dismisses and reports (position, text). */
class ListPopupView(
    context: Context,
    title: CharSequence?,
    data: Array<String>,
    iconIds: IntArray?,
    listener: OnSelectListener?
) : BasePopupView(context) {
    init {
        val pad = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (title != null) list.addView(TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        })
        data.forEachIndexed { position, text ->
            list.addView(TextView(context).apply {
                this.text = text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setPadding(pad, pad, pad, pad)
                compoundDrawablePadding = pad
                iconIds?.getOrNull(position)?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
                setOnClickListener {
                    dismiss()
                    listener?.onSelect(position, text)
                }
            })
        }
        addView(list)
    }

    /** Rows are built in code, so the item layout is not used. */
    fun bindItemLayout(layoutId: Int) = this
}
