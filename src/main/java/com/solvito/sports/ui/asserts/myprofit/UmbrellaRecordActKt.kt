@file:JvmName("UmbrellaRecordActKt")

package com.solvito.sports.ui.asserts.myprofit

import com.solvito.sports.R

/**
 * Levels 1 to 5 map to icons 0 to 4; null or any other value gets a transparent system drawable so
 * no icon shows.
 */
fun Int?.toSocialLevelRes(): Int = when (this) {
    1 -> R.mipmap.icn_lever_0
    2 -> R.mipmap.icn_lever_1
    3 -> R.mipmap.icn_lever_2
    4 -> R.mipmap.icn_lever_3
    5 -> R.mipmap.icn_lever_4
    else -> android.R.drawable.screen_background_light_transparent
}
