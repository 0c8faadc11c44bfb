/*
 * Holds one announcement's id and optional title, content and image URL as a serializable
 * multi-type list item.
 */
package com.solvito.sports.data.service

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 公告
 */
data class NewsBean (
    val id: String,
    val titleOne: String? = null,
    val contentOne: String? = null,
    val imgUrlOne: String? = null,
): MultiItemEntity, Serializable {
    /**
     * Always 1 for every announcement, so a multi-type adapter gives each one the same view type.
     */
    override val itemType: Int
        get() = 1
}
