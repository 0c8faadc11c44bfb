/*
 * Gives activities a lazily built AutoDispose scope provider. Subscriptions bound to it are
 * disposed at ON_DESTROY.
 */
package com.solvito.sports.base.view.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

open class AutoDisposeActivity: AppCompatActivity() {
    val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }
}
