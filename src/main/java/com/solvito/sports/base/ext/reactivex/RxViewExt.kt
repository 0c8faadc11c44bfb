/*
 * Emits the first click and drops any further clicks within the next 500 ms, so a double tap
 * yields one event.
 */
package com.solvito.sports.base.ext.reactivex

import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

fun View.clickThrottleFirst(): Observable<Unit> = clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
