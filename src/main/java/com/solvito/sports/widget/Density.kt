package com.solvito.sports.widget

import android.content.res.Resources

/**
 * Density-independent pixels to pixels on this screen.
 */
fun dp2px(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
