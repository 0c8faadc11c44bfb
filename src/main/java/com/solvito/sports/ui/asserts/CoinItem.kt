/*
 * Holds one coin's name, chain, icon resource and balance amounts, and is Serializable so an
 * instance can be written whole by Java serialization.
 */
package com.solvito.sports.ui.asserts

import java.io.Serializable
import java.math.BigDecimal

/**
 * Amounts default to the BigDecimal parsed from "0.00", which has scale 2 and prints as 0.00, and
 * enables defaults to four zeros.
 */
data class CoinItem(
        val name: String,
        val currencyName: String = "",
        var chainType: String = "",
        val icon: Int,
        var numAvailable: BigDecimal = "0.00".toBigDecimal(),
        var numFrozen: BigDecimal = "0.00".toBigDecimal(),
        var numAll: BigDecimal = "0.00".toBigDecimal(),
        var expectedUsdt: BigDecimal = "0.00".toBigDecimal(),
        val enables: List<Int> = listOf(0, 0, 0, 0)
) : Serializable
