// Stand-in for KProgressHUD: only the members this app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** A Dialog holding a spinning ProgressBar. */
class KProgressHUD private constructor(context: Context) {
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(0))
        setContentView(ProgressBar(context))
    }

    enum class Style { SPIN_INDETERMINATE }

    companion object {
        @JvmStatic
        fun create(context: Context?) = KProgressHUD(context!!)
    }

    /**
     * The style is ignored; the dialog always shows a plain ProgressBar.
     */
    fun setStyle(style: Style) = this

    fun show() = apply { dialog.show() }

    fun isShowing() = dialog.isShowing

    fun dismiss() = dialog.dismiss()
}
