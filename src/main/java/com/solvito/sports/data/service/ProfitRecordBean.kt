/*
 * Holds one amount-change record where BigDecimal keeps changeAmount, finalAmount and profitAmount
 * exact, and every field is nullable with a null default.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class ProfitRecordBean(
    val changeAmount: BigDecimal? = null,
    val createdAt: String? = null,
    val finalAmount: BigDecimal? = null,
    val fromUserId: Int? = null,
    val id: Int? = null,
    val type: Int? = null,
    val updatedAt: String? = null,
    val userId: Int? = null,
    val userMail: String? = null,
    val userPhone: String? = null,
    val paid: String? = null,
    val profitAmount: BigDecimal? = null // 收益
)
