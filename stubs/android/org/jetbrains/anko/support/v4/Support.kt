// Stand-in for Anko's support.v4 extensions on (androidx) Fragments: only those this app calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

/**
 * Returns Unit here, while Anko's toast returns the shown Toast.
 */
fun Fragment.toast(message: CharSequence) = Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
