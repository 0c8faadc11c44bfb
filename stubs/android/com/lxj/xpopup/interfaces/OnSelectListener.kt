// Stand-in for XPopup interfaces.OnSelectListener.
package com.lxj.xpopup.interfaces

fun interface OnSelectListener {
    fun onSelect(position: Int, text: String)
}
