/*
 * Toast helpers: the Context overloads use LENGTH_LONG when isLong is true and LENGTH_SHORT
 * otherwise.
 */
package com.solvito.sports.base.ext

import android.content.Context
import android.widget.Toast
import com.solvito.sports.App

fun Context.toast(value: String, isLong: Boolean = false) =
    Toast.makeText(this, value, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

/**
 * Needs no Context: it converts the text to a String and shows it through App.INSTANCE.
 */
fun toast(value: CharSequence, isLong: Boolean = false) = App.INSTANCE.toast(value.toString(), isLong)

fun Context.toast(value: () -> String, isLong: Boolean = false) =
    Toast.makeText(this, value(), if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
