/*
 * Groups session credentials, region choice, app version and InvestNode entries into one data
 * class.
 */
package com.solvito.sports.data.cache

/**
 * Only versionCode and versionName lack defaults, so every construction must supply them.
 */
data class Config(
    var token: String = "",
    var phone: String = "",
    var userId: String = "",
    var regionList: List<String> = listOf(),
    var regionCode: String = "44",
    var versionCode: Int,
    val versionName: String,
    val investNodeList: List<InvestNode> = listOf()
)
