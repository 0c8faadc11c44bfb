// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: only the members this app calls.
package com.chad.library.adapter.base.entity

/**
 * The app's entities override either `val itemType` or `fun getItemType()`; each defaults to the
 * other. The differing JVM return types keep the two getters apart.
 */
interface MultiItemEntity {
    val itemType: Any get() = getItemType()

    fun getItemType(): Number = itemType as Int
}
