/*
 * Holds one purchase record as plain values, with amounts as BigDecimal, times as unparsed
 * strings, and status flags, and implements Java Serializable so the whole object can be
 * serialized.
 */
package com.solvito.sports.data.service.base

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every property has a default, so a no-argument instance is possible; id defaults to 0 rather
 * than null, and canUnLock is false and never null.
 */
data class NodeHasBuy(
    val assetAmount: BigDecimal? = null,
    val buyAmount: BigDecimal? = null,
    val buyTime: String? = null,
    val createdAt: String? = null,
    val freezeDay: Int? = null,
    val id: Int? = 0,
    val lockDay: Int? = null,
    val quitAmount: BigDecimal? = null,
    val quitTime: String? = null,
    val status: Int? = null,
    val staticTotalProfitAmount: BigDecimal? = null,
    val type: Int? = null,
    val unfreezeTime: String? = null,
    val unlockTime: String? = null,
    val updatedAt: String? = null,
    val userId: Int? = null,
    val userMail: String? = null,
    val userPhone: String? = null,
    val staticYesterdayProfitAmount: BigDecimal? = null,
    val alreadyDays: Int? = null,
    val canUnLock: Boolean = false,
    val canUsdtGetAmount: BigDecimal? = null,
    val canScGetAmount: BigDecimal? = null,
) : Serializable
