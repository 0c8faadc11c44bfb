// Stand-in for XPopup widget.VerticalRecyclerView: a RecyclerView with a vertical LinearLayoutManager.
package com.lxj.xpopup.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class VerticalRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context)
    }
}
