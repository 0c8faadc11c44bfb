/*
 * Version details with a download URL; every field defaults, code to zero.
 */
package com.solvito.sports.data.service

data class AppVersion(
    val downloadUrl: String? = null,
    val version: String? = null,
    val code: Int = 0,
    val msg: String? = null,
    val inviteCode: String? = null
)
