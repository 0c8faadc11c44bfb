/*
 * Holds one list row's labels, icon resource and page URL.
 */
package com.solvito.sports.ui.chain

data class ItemChain(
    val stationName:String,
    val icon:Int,
    val browserName:String,
    val url:String
)
