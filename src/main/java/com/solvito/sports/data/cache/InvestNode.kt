/*
 * Describes one investment option's ratios, purchase limits and day counts as an immutable data
 * class.
 */
package com.solvito.sports.data.cache

/**
 * name is an Int, but every ratio, limit and day count is a String, so arithmetic needs parsing
 * first.
 */
data class InvestNode(
    val id: Int,
    val name: Int,
    val profitRatio: String,
    val minBuy: String,
    val maxBuy: String,
    val lockDay: String,
    val invalidateDay: String,
    val invalidateRatio: String,
    val numAllOrder: String,
    val availableRatio: String,
    val frozenRatio: String
)
