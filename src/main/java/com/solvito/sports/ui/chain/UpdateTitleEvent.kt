/*
 * Carries the page title received by the WebView, which may be null.
 */
package com.solvito.sports.ui.chain

data class UpdateTitleEvent(val title: String?)
