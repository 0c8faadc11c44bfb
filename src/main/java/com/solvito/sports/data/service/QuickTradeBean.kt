package com.solvito.sports.data.service

/**
 * 快速买入bean
 */
data class QuickTradeBean(
    val currencyName: String? = null,
    val orderList: List<Order>? = null
)
