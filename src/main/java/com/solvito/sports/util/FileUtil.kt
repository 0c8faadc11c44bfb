package com.solvito.sports.util

import com.solvito.sports.App

/**
 * Returns a path string, and downloaded APKs are written into it.
 */
object FileUtil {
    /**
     * The app's external cache dir, or its internal one when there is no external storage.
     */
    fun getDefaultCacheDir(): String = (App.INSTANCE.externalCacheDir ?: App.INSTANCE.cacheDir).absolutePath
}
