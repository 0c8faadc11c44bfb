/*
 * Holds one message, where every field defaults to an empty string or zero instead of null.
 */
package com.solvito.sports.data.service

data class MsgBean(
    val msg: String = "",
    val createdAt: String = "",
    val id: Int = 0,
    val title: String = "",
    val type: Int = 0,
    val status: Int = 0,
    val updatedAt: String = "",
)
