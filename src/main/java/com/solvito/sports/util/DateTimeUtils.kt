package com.solvito.sports.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Locale.US keeps the digits ASCII whatever the device language.
 */
object DateTimeUtils {
    /**
     * Current time as "yyyyMMddHHmmss", used to make saved file names unique.
     */
    fun getCurrentDateString(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
}
