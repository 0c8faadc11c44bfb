/*
 * Lists the currencies a USDT amount can be shown in and tracks which one is chosen through the
 * selected flag on entries of a shared list. toCurrentValue multiplies an amount by the chosen
 * currency's usdtRatio and prefixes its sign.
 */
package com.solvito.sports.data.bean

import com.solvito.sports.R
import com.solvito.sports.util.to4point
import java.math.BigDecimal

/**
 * 币价换算的钱包实体类
 *
 */
data class CoinCalculateBean(val codeName: String, var selected: Boolean = false, var usdtRatio: BigDecimal = BigDecimal("0.0"), val nameRes: Int = R.string.money_dollar, val sign: String = "$") {

    companion object {
        val list = listOf(
            CoinCalculateBean("usdt", true, nameRes = R.string.money_dollar, sign = "$"),
            CoinCalculateBean("cny", false, nameRes = R.string.money_cny, sign = "\uffe5"),
            CoinCalculateBean("rub", false, nameRes = R.string.money_rub, sign = "\u20bd"),
            CoinCalculateBean("jpy", false, nameRes = R.string.money_jpy, sign = "\uffe5"),
            CoinCalculateBean("krw", false, nameRes = R.string.money_krw, sign = "\u20a9"),
            CoinCalculateBean("vnd", false, nameRes = R.string.money_vnd, sign = "\u20ab"),
            CoinCalculateBean("idr", false, nameRes = R.string.money_idr, sign = "Rp"),
            CoinCalculateBean("php", false, nameRes = R.string.money_php, sign = "\u20b1"),
            CoinCalculateBean("inr", false, nameRes = R.string.money_inr, sign = "\u20b9")
        )

        /**
         * The getter ignores the backing field and returns the first selected entry. It throws if
         * none is selected.
         */
        var current: CoinCalculateBean = list.first()
            get() = list.first { it.selected }
            set(value) {
                // Clears the old selection before marking the entry with the same codeName, so one
                // entry stays selected. An unknown codeName throws after the old flag is cleared.
                list.first { it.selected }.selected = false
                list.first { it.codeName == value.codeName }.selected = true
                field = value
            }
    }
}

fun BigDecimal?.toCurrentValue(): String {
    val current = CoinCalculateBean.current
    // For 10 with usdtRatio 7 and sign "$", this gives "≈ $" plus to4point of 70.
    return if (this == null) "\u2248 ${current.sign}0.0000" else "\u2248 ${current.sign}${
        this.multiply(current.usdtRatio).to4point()
    }"
}
