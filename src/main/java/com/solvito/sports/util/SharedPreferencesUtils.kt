package com.solvito.sports.util

import android.content.Context

/**
 * MainActivity only creates it; it has no members of its own yet.
 */
class SharedPreferencesUtils(val context: Context)
