/*
 * Describes one currency balance for a user, with nullable BigDecimal amounts.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class CoinBean(
    val createdAt: String = "",
    val amount: BigDecimal? = null,
    val currencyName: String = "",
    val nonTradeAmount: BigDecimal? = null,
    val id: String = "",
    val userId: String = "",
    val frozenAmount: BigDecimal? = null,
    val totalAmount: BigDecimal? = null,
    val expectedUsdtTotalAmount: BigDecimal? = null,
    val updatedAt: String = ""
)
