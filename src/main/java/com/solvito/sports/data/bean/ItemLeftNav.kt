/*
 * Navigation row data; right text defaults to empty and the action to a no-op.
 */
package com.solvito.sports.data.bean

class ItemLeftNav(val icon: Int, val title: String, val rightText: String = "", val action: () -> Unit = {})
