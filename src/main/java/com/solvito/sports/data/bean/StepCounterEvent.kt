/*
 * Wraps a single integer step-counter value in an immutable data class.
 */
package com.solvito.sports.data.bean

data class StepCounterEvent(
    val counter: Int
)
