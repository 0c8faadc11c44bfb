/*
 * Shows the frag_sport layout and gives its three guess tiles identical click handlers, each of
 * which pops a short toast with the un_opend string and opens nothing else.
 */
package com.solvito.sports.ui.sport

import android.widget.FrameLayout
import android.widget.Toast
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment

class SportFrag : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.frag_sport

    override fun initData() {
        // initData needs the fragment's view to exist, since view!! throws a NullPointerException
        // if it is null.
        view!!.findViewById<FrameLayout>(R.id.layout_guess_time).setOnClickListener {
            Toast.makeText(requireActivity(), getString(R.string.un_opend), Toast.LENGTH_SHORT)
                .show()
        }
        view!!.findViewById<FrameLayout>(R.id.layout_guess_game).setOnClickListener {
            Toast.makeText(requireActivity(), getString(R.string.un_opend), Toast.LENGTH_SHORT)
                .show()
        }
        view!!.findViewById<FrameLayout>(R.id.layout_guess_sport).setOnClickListener {
            Toast.makeText(requireActivity(), getString(R.string.un_opend), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
