// Stand-in for StatusUtil (crossoverone.statuslib): only the members this app calls.
package crossoverone.statuslib

import android.app.Activity
import android.view.WindowManager

object StatusUtil {
    @JvmStatic
    fun setUseStatusBarColor(activity: Activity, color: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }
}
