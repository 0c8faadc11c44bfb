/*
 * Replaces the subject's current value with map(value) and throws NullPointerException when no
 * value has been emitted yet.
 */
package com.solvito.sports.base.ext.reactivex

import io.reactivex.subjects.BehaviorSubject

inline fun <reified T> BehaviorSubject<T>.copyMap(map: (T) -> T) {

    (value ?: throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value"))
        .let { onNext(map(it)) }
}
