package com.solvito.sports.util

import android.widget.TextView
import com.google.gson.Gson
import com.solvito.sports.R
import com.solvito.sports.base.ext.toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Subscribes on the io scheduler and delivers on the main thread.
 */
fun <T> Observable<T>.io2ui(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * The request map as a JSON body.
 */
fun Map<String, Any?>.toRequestBody(): RequestBody =
    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(this))

/**
 * The text as typed, without surrounding blanks.
 */
fun TextView.currentText(): String = text.toString().trim()

/**
 * False for blank input, toasting the field's hint.
 */
fun TextView.checkInput(): Boolean {
    // The input is trimmed first, so a field holding only spaces counts as empty.
    if (currentText().isNotEmpty()) return true
    hint?.let { context.toast(it.toString()) }
    return false
}

/**
 * True when every field has input; stops at the first empty one.
 */
fun checkInputs(vararg inputs: TextView): Boolean = inputs.all { it.checkInput() }

/**
 * Goes through toString, so a Double is cut from its printed form; e.g. 1.23456789 gives 1.2345
 * and -1.23456 gives -1.2345.
 */
private fun Number?.scaled(scale: Int): String =
    BigDecimal((this ?: 0).toString()).setScale(scale, RoundingMode.DOWN).toPlainString()

/**
 * Four decimals, cut not rounded (so a balance is never shown higher than it is); null is 0.0000.
 */
fun Number?.to4point(): String = scaled(4)

/**
 * Two decimals, cut toward zero as in to4point.
 */
fun to2point(value: Number?): String = value.scaled(2)

/**
 * Masks the middle digits, e.g. 8613812345678 -> 86138****5678; null gives "".
 */
fun String?.toPhone(): String = this?.replace(Regex("(\\d{3})\\d*(\\d{4})"), "$1****$2") ?: ""

/**
 * Masks the name part after its first character, e.g. alice@mail.com -> a***@mail.com.
 */
fun String?.toMail(): String = this?.replace(Regex("^(.)[^@]*(@.*)$"), "$1***$2") ?: ""

/**
 * An empty phone falls back to the masked mail, and when both are null the result is "".
 */
fun phoneOrEmail(phone: String?, mail: String?): String =
    if (phone.isNullOrEmpty()) mail.toMail() else phone.toPhone()

/**
 * Milliseconds from [start] to [end], both "yyyy-MM-dd HH:mm:ss"; -1 when either is missing.
 */
fun timeDiff(start: String?, end: String?): Long {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    // Text that does not match the pattern throws ParseException.
    return format.parse(end ?: return -1).time - format.parse(start ?: return -1).time
}

/**
 * Milliseconds as "mm:ss".
 */
fun toCountDownFormat(millis: Long): String =
    String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60)

/**
 * Only the language is compared, so zh-TW also maps to simplified Chinese; every other language
 * maps to English.
 */
fun Locale.toLanguageName(): Int = when (language) {
    Locale.SIMPLIFIED_CHINESE.language -> R.string.locale_simple_chinese
    Locale.JAPANESE.language -> R.string.locale_japanese
    Locale.KOREAN.language -> R.string.locale_korean
    else -> R.string.locale_enghlish
}
