/*
 * Gives each activity a Kodein container that extends the nearest parent container. It copies all
 * parent bindings and allows them to be overridden, and retainedKodein keeps the container across
 * configuration changes.
 */
package com.solvito.sports.base.view.activity

import com.solvito.sports.base.view.IView
import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein

open class InjectionActivity : AutoDisposeActivity(), KodeinAware, IView {

    protected val parentKodein by closestKodein()

    override val kodein: Kodein by retainedKodein {
        extend(parentKodein, true, copy = Copy.All)
    }
}
