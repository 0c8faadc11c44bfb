package com.solvito.sports.util

import android.graphics.Bitmap
import java.io.FileOutputStream

/**
 * The stream is closed even when compress throws; a path that cannot be opened throws.
 */
object PictureUtil {
    /**
     * Writes [bitmap] to [path]; false when there is no bitmap or compressing fails.
     */
    fun saveBitmap(bitmap: Bitmap?, quality: Int, path: String, format: Bitmap.CompressFormat): Boolean =
        bitmap != null && FileOutputStream(path).use { bitmap.compress(format, quality, it) }
}
