/*
 * Holds today's walking-prize amounts and self-collection count; every field is nullable and
 * defaults to null, so missing values still construct.
 */
package com.solvito.sports.data.bean

import java.math.BigDecimal

data class HomeStepPrice(
    val usdtTodayWalkPrizeAmount: BigDecimal? = null,
    val maxWalkPrizeAmountPerDay: Double? = null,
    val sasTodayWalkPrizeAmount: Double? = null,
    val todayAlreadyWalkPrizeAmount: Double? = null,
    val todayGetTimesForSelf: Int? = null,
    val todayLeftWalkPrizeAmount: Double? = null
)
