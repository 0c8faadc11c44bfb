/*
 * View helpers that show or hide a view from a nullable flag and copy a TextView's text on click.
 */
package com.solvito.sports.util

import android.content.Context
import android.text.ClipboardManager
import android.view.View
import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.base.ext.toast

/**
 * 设置可视不可视，可视：true, 不可视：false . gone or visible
 */
fun View.setVisibleOrGone(visible: Boolean?) {
    // Both null and false give GONE, never INVISIBLE.
    this.visibility = if (visible == true) View.VISIBLE else View.GONE
}


fun TextView.setupCopy() {
    setOnClickListener {
        // Sets the clipboard to the text at click time, then toasts.
        val cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.text = text
        context.getString(R.string.copy_success).toast()
    }
}
