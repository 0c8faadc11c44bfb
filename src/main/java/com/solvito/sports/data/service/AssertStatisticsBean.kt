/*
 * Groups nullable BigDecimal asset and profit amounts; only ableGetProfit has a default, false.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class AssertStatisticsBean(
    val needSAS: BigDecimal?,
    val scStaticAssetAmount: BigDecimal?,
    val usdtStaticAssetAmount: BigDecimal?,
    val waitProfitAmount: BigDecimal?,
    val ableGetProfit: Boolean = false
)
