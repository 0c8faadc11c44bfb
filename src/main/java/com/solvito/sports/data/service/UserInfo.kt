/*
 * Holds nullable user fields (invite code and URL, name, mail, phone, id), all defaulting to null.
 */
package com.solvito.sports.data.service

data class UserInfo(
    val inviteCode: String? = null,
    val inviteUrl: String? = null,
    val name: String? = null,
    val mail: String? = null,
    val phone: String? = null,
    val id: String? = null
)
