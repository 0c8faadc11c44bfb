/*
 * Holds three nullable string sizes (paid, refer, team), each defaulting to null.
 */
package com.solvito.sports.data.service

data class TeamStatisticsBean(
    val paidSize: String? =null,
    val referSize: String? = null,
    val teamSize: String? = null
)
