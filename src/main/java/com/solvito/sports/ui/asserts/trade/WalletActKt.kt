@file:JvmName("WalletActKt")

package com.solvito.sports.ui.asserts.trade

import com.solvito.sports.R

/**
 * 100, 200 and 300 map to status strings 0, 1 and 2. A null or unknown value falls back to status
 * 0.
 */
internal fun toStatusName(status: Int?): Int = when (status) {
    100 -> R.string.pay_way_status_0
    200 -> R.string.pay_way_status_1
    300 -> R.string.pay_way_status_2
    else -> R.string.pay_way_status_0
}

/**
 * A null or unknown payWay is shown as a bank card. The same fallback applies in toPayIcon and
 * toPayBg.
 */
fun toPayName(payWay: Int?): Int = when (payWay) {
    100 -> R.string.pay_wechat
    200 -> R.string.pay_alipay
    300 -> R.string.pay_bank
    400 -> R.string.pay_paypal
    else -> R.string.pay_bank
}

fun toPayIcon(payWay: Int?): Int = when (payWay) {
    100 -> R.mipmap.pay_wechat
    200 -> R.mipmap.pay_alipay
    300 -> R.mipmap.pay_bank
    400 -> R.mipmap.pay_paypal
    // 500 has an icon but no name or background of its own, so it is labelled and coloured as a
    // bank.
    500 -> R.mipmap.coin_usdt
    else -> R.mipmap.pay_bank
}
internal fun toPayBg(payWay: Int?): Int = when (payWay) {
    100 -> R.drawable.bg_pay_wechat
    200 -> R.drawable.bg_pay_alipay
    300 -> R.drawable.bg_pay_bank
    400 -> R.drawable.bg_pay_paypal
    else -> R.drawable.bg_pay_bank
}
