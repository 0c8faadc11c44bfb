// Stand-in for XPopup core.BasePopupView: only the members this app calls.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * The popup is shown in a Dialog: at the bottom of the screen, or below the Builder's atView.
 * show() inflates getImplLayoutId() into this view, then calls onCreate().
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var atView: View? = null
    internal var hasShadowBg = true
    private var dialog: Dialog? = null

    protected open fun getImplLayoutId() = 0

    protected open fun onCreate() {}

    fun show(): BasePopupView {
        if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        onCreate()
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(this@BasePopupView)
            val window = window!!
            window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
            if (!hasShadowBg) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val anchor = atView
            if (anchor == null) {
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                val location = IntArray(2)
                anchor.getLocationOnScreen(location)
                window.setGravity(Gravity.TOP or Gravity.END)
                window.attributes = window.attributes.apply { y = location[1] + anchor.height }
            }
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
