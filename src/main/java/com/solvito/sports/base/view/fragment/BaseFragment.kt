/*
 * Inflates the subclass's layoutId as the root view, keeps it in mRootView until onDestroyView,
 * and calls initData once the view exists. Dependencies such as justService come from a Kodein
 * container extending the closest parent Kodein.
 */
package com.solvito.sports.base.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvito.sports.http.service.JustService
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

abstract class BaseFragment : InjectionFragment() {

    /**
     * The getter builds a new lazy Kodein on each read rather than caching one.
     */
    override val kodein: Kodein
        get() = Kodein.lazy {
            extend(parentKodein)
        }

    val justService: JustService by instance()

    protected var mRootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(layoutId, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no view after it is destroyed.
        mRootView = null
    }

    abstract val layoutId: Int

    abstract fun initData()
}
