/*
 * Holds one help-center entry, where id, parentId and findDown are required and content and title
 * default to null.
 */
package com.solvito.sports.data.service

data class HelpCenterBean(
    val content: String? = null,
    val id: Int,
    val parentId: String,
    val title: String? = null,
    val findDown: Int
)
