/*
 * Pairs an icon resource with an optional string resource for one status-strip item.
 */
package com.solvito.sports.ui.asserts.trade.adapter

data class ItemStatus(val ivRes:Int,val text:Int? = null)
