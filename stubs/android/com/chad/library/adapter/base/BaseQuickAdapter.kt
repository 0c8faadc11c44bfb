// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter: only the members this app calls.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    private val layoutResId: Int,
    data: List<T>? = null
) : RecyclerView.Adapter<K>() {

    var data: MutableList<T> = data?.toMutableList() ?: ArrayList()
        private set

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int)
    }

    protected abstract fun convert(helper: K, item: T)

    protected open fun layoutIdOf(viewType: Int) = layoutResId

    /**
     * Counts data rows only; the library also counts header, footer, load-more and empty views.
     */
    override fun getItemCount() = data.size

    fun getItem(position: Int): T? = data.getOrNull(position)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val view = LayoutInflater.from(parent.context).inflate(layoutIdOf(viewType), parent, false)
        val holder = BaseViewHolder(view) as K
        holder.quickAdapter = this
        view.setOnClickListener { onItemClickListener?.onItemClick(this, it, holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) = convert(holder, data[position])

    @Suppress("UNCHECKED_CAST")
    internal fun onItemChildClick(view: View, position: Int) {
        onItemChildClickListener?.onItemChildClick(this as BaseQuickAdapter<Any, BaseViewHolder>, view, position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    /** Replaces the rows with a copy of [newData]; null leaves the list empty. */
    fun setNewData(newData: List<T>?) {
        // The list is copied, where the library keeps the caller's list itself as its data.
        data = newData?.toMutableList() ?: ArrayList()
        notifyDataSetChanged()
    }

    fun addData(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }

    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyItemRangeInserted(data.size - newData.size, newData.size)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }
}
