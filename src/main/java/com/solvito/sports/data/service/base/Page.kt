/*
 * Wraps one page of results; JSON key "data" or "content" fills data.
 */
package com.solvito.sports.data.service.base

import com.google.gson.annotations.SerializedName

data class Page<PageItem>(
    val page: Int,
    val size: Int,
    val total: Int,
    @SerializedName(value = "data", alternate = ["content"])
    val data: List<PageItem>,
)
