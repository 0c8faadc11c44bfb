package com.solvito.sports.step

/**
 * Told the new step count of today on every change.
 */
interface UpdateUiCallBack {
    /**
     * Called after the new count is saved; also called with 0 on reset.
     */
    fun updateUi(stepCount: Int)
}
