/*
 * A price and its 24-hour change, both null by default.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class CoinPriceBean(
    val price: BigDecimal? = null,
    val percentChange24h: BigDecimal? = null
)
