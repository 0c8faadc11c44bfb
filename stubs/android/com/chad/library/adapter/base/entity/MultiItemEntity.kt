// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: only the members this app calls.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
