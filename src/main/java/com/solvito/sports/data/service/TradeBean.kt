package com.solvito.sports.data.service

import com.solvito.sports.util.to4point
import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable, and every field defaults to null, so any field absent from the source data stays
 * null. type is the only var.
 */
data class TradeBean(
    val amount: BigDecimal? = null,
    val createdAt: String? = null,
    val curTime: String? = null,
    val endTime: String? = null,
    val currencyName: String? = null,
    val id: String? = null,
    val leftAmount: BigDecimal? = null,
    val lowAmount: BigDecimal? = null,
    val payType: Any? = null,
    val payWayList: List<PayWayBean>? = null,
    val price: BigDecimal? = null,
    val status: Int? = null,
    var type: Int? = null,
    val updatedAt: String? = null,
    val userId: Int? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val legalOrderId:String? = null,
    val buyUserId:String? = null,
    val sellUserId:String? = null,
    val buyUserPhone: String? = null,
    val sellUserPhone:String? = null,

    ) :Serializable {
     /**
      * Amount times unit price for the minimum amount, formatted by to4point. A null lowAmount or
      * price counts as zero, so lowAmount 2 and price 3.5 pass 7.0 to to4point.
      */
     fun lowMoney() :String{
         val temp = lowAmount ?:BigDecimal("0")
         return temp.multiply(price ?: BigDecimal("0")).to4point()
     }
    /**
     * Same calculation for what remains: leftAmount times price, with a null leftAmount or price
     * read as zero (for example 10 × 3.5 = 35.0).
     */
    fun leftMoney() :String {
        val temp = leftAmount ?:BigDecimal("0")
        return temp.multiply(price ?: BigDecimal("0")).to4point()
    }
}
