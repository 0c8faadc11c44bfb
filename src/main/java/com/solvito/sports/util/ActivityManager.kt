package com.solvito.sports.util

import android.app.Activity

/**
 * Keeps the open activities in start order; BaseActivity adds and removes itself.
 */
object ActivityManager {
    private val activities = mutableListOf<Activity>()

    fun getInstance() = this

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Returns the most recently started activity that is still open, or null when none is open.
     */
    fun currentActivity(): Activity? = activities.lastOrNull()

    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    fun finishAllActivity() {
        // Loops over a copy, because finishing may call removeActivity and change the list during
        // the loop.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    /**
     * Recreates every open activity except [current], e.g. after a language change.
     */
    fun recreateAllOtherActivity(current: Activity) {
        activities.filter { it != current }.forEach { it.recreate() }
    }
}
