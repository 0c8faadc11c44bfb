/*
 * Holds one payment method record, with every field nullable and defaulting to null, and is
 * Serializable so it can be written by Java serialization.
 */
package com.solvito.sports.data.service

import java.io.Serializable

data class PayWayBean(
    val bankName: String? = null,
    val bankNaneOther: String? = null,
    val createdAt: String? = null,
    val id: Int? = null,
    val imgUrl: String? = null,
    val name: String? = null,
    val number: String? = null,
    val payWay: Int? = null,
    val status: Int? = null,
    val updatedAt: String? = null,
    val userId: Int? = null
) : Serializable
