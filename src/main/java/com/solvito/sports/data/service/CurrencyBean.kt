/*
 * Holds one currency's transfer settings as mutable fields, all nullable, so every reader must
 * handle null values.
 */
package com.solvito.sports.data.service

import java.math.BigDecimal

data class CurrencyBean(
    var chainType: String?,
    var createdAt: String?,
    var id: Int?,
    var internalTransferFee: BigDecimal?,
    var legalLowAmount: BigDecimal?,
    var name: String?,
    var normalTransferFee: Double?,
    var tokenSymbol: String?,
    var updatedAt: String?,
)
