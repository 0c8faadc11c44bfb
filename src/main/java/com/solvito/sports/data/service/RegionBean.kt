/*
 * Holds one region entry and sorts entries by the first letter of their shown name, which comes
 * from the Chinese name under simplified Chinese and from the country field otherwise.
 */
package com.solvito.sports.data.service

import com.solvito.sports.App
import com.solvito.sports.util.ChineseCharToEn
import com.solvito.sports.util.LanguageUtil
import java.util.Locale

data class RegionBean(
    val area: String = "",
    val country: String = "",
    val countryAreaCode: String = "",
    val countryCn: String = "",
    val countryCode: String = ""
) : Comparable<RegionBean> {

    fun capital(): String {
        return if (LanguageUtil.getCurrentLocale(App.INSTANCE) == Locale.SIMPLIFIED_CHINESE)
            // An empty country gives the string "null" from firstOrNull().toString(), so such an
            // entry sorts under 'n'.
            ChineseCharToEn.getInstance().getFirstLetter(countryCn).toUpperCase()
        else country.firstOrNull().toString()
    }

    override fun compareTo(other: RegionBean): Int {
        val first = capital().toCharArray().first()
        val otherFirst = other.capital().toCharArray().first()
        return when {
            first > otherFirst -> 1
            first < otherFirst -> -1
            else -> 0
        }
    }
}
