package com.solvito.sports.util

import java.nio.charset.Charset

/**
 * First pinyin letter of a Chinese string from its GB2312 area-position code: the level-1
 * characters are ordered by pinyin, so each letter owns one code range.
 */
object ChineseCharToEn {
    private val rangeStarts = intArrayOf(
        1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
        3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    )
    /**
     * There are 23 letters for 24 range starts, so codes from the last start up return the
     * character itself; i, u and v have no range.
     */
    private const val letters = "abcdefghjklmnopqrstwxyz"

    fun getInstance() = this

    /**
     * Characters outside the level-1 ranges (Latin letters, digits, rare characters) come back
     * as themselves.
     */
    fun getFirstLetter(text: String): String {
        val first = text.firstOrNull()?.toString() ?: return ""
        val bytes = first.toByteArray(Charset.forName("GB2312"))
        if (bytes.size < 2) return first
        // E.g. bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first range start.
        val code = ((bytes[0].toInt() and 0xff) - 160) * 100 + (bytes[1].toInt() and 0xff) - 160
        // This is -1 for codes below 1601.
        val index = rangeStarts.indexOfLast { code >= it }
        return if (index in letters.indices) letters[index].toString() else first
    }
}
