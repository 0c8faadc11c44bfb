package com.solvito.sports.data.service

import java.math.BigDecimal

/**
 * 订单
 */
data class Order (
    val advantage: Int? = null,
    val amount: BigDecimal? = null,
    val legalOrderId: Int? = null,
    val price: BigDecimal? = null,
    val type: Int? = null,
)
