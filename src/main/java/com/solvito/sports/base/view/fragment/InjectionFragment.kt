/*
 * Makes fragments Kodein-aware: injections resolve in this fragment's context, and parentKodein
 * finds the nearest container up the fragment, activity and application chain.
 */
package com.solvito.sports.base.view.fragment

import androidx.fragment.app.Fragment
import com.solvito.sports.base.view.IView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

/**
 * 如果不需要使用Kodein，请继承Fragment而非本类继承
 *
 */
abstract class InjectionFragment : AutoDisposeFragment(), KodeinAware, IView {

    override val kodeinContext: KodeinContext<Fragment> = kcontext<Fragment>(this)

    protected val parentKodein: Kodein by closestKodein()
}
