/*
 * Holds asset and profit amounts as BigDecimal values, with every field nullable and defaulting to
 * null.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class InvestNode(
    val assetAmount: BigDecimal? = null,
    val totalProfitAmount: BigDecimal? = null,
    val type: Int? = null,
    val yesterdayProfitAmount: BigDecimal? = null,
)
