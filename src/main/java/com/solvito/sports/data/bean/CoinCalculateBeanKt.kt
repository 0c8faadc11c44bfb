package com.solvito.sports.data.bean

import com.solvito.sports.util.to4point
import java.math.BigDecimal

fun BigDecimal?.toCurrentValue(): String {
    val current = CoinCalculateBean.current
    // A null amount shows as zero with four decimals. Otherwise the amount is multiplied by
    // usdtRatio, for example 2 times a ratio of 7.1 gives 14.2 before to4point formats it.
    return if (this == null) "\u2248 ${current.sign}0.0000" else "\u2248 ${current.sign}${
        this.multiply(current.usdtRatio).to4point()
    }"
}
