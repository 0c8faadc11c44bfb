// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: only the members this app calls.
package com.chad.library.adapter.base

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    internal var quickAdapter: BaseQuickAdapter<*, *>? = null

    /**
     * Throws on a missing id, where the library returns null; found views are not cached either.
     */
    fun <T : View> getView(viewId: Int): T = itemView.findViewById<T>(viewId)!!

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setText(viewId: Int, strId: Int): BaseViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setImageResource(viewId: Int, imageResId: Int): BaseViewHolder {
        getView<ImageView>(viewId).setImageResource(imageResId)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): BaseViewHolder {
        getView<View>(viewId).setBackgroundResource(backgroundRes)
        return this
    }

    fun setTextColor(viewId: Int, textColor: Int): BaseViewHolder {
        getView<TextView>(viewId).setTextColor(textColor)
        return this
    }

    fun setChecked(viewId: Int, checked: Boolean): BaseViewHolder {
        getView<View>(viewId).let { (it as Checkable).isChecked = checked }
        return this
    }

    /** Clicks on these child views go to the adapter's OnItemChildClickListener. */
    fun addOnClickListener(vararg viewIds: Int): BaseViewHolder {
        for (id in viewIds) {
            getView<View>(id).setOnClickListener { quickAdapter?.onItemChildClick(it, adapterPosition) }
        }
        return this
    }
}
