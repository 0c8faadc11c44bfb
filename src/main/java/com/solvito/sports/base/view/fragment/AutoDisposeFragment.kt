/*
 * Gives subclasses a lazily created AutoDispose scope provider tied to this fragment's lifecycle,
 * so subscriptions using it end at ON_STOP.
 */
package com.solvito.sports.base.view.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * 如果不需要使用AutoDispose，请继承Fragment而非本类继承
 *
 */
abstract class AutoDisposeFragment : Fragment() {

    /**
     * Built on first access and then reused.
     */
    val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(
            this,
            Lifecycle.Event.ON_STOP
        )
    }
}
