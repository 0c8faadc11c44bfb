package com.solvito.sports.base.ext

import com.solvito.sports.App

/**
 * Toasts this text through the application context.
 */
fun String.toast() = App.INSTANCE.toast(this)
