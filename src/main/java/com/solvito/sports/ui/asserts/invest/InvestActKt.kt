@file:JvmName("InvestActKt")

package com.solvito.sports.ui.asserts.invest

import com.solvito.sports.App
import com.solvito.sports.R

/**
 * Returns the buy-and-get text when the day count is "0", else the count plus the day unit, e.g.
 * "30" becomes "30" followed by that unit.
 */
fun formatMinBuyDay(invalidateDay: String): String {
    return if (invalidateDay == "0") {
        App.INSTANCE.getString(R.string.invest_buy_and_get)
    } else {
        String.format("%s" + App.INSTANCE.getString(R.string.day), invalidateDay)
    }
}
