/*
 * Shows the app version name in two text views and offers a sign-out row. Signing out clears the
 * token in App.config and in prefs, starts LoginAct, then calls ActivityManager's
 * finishAllActivity.
 */
package com.solvito.sports.ui.option

import android.widget.RelativeLayout
import android.widget.TextView
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose
import org.jetbrains.anko.startActivity

class AboutUsAct : NormalAct() {
    override val contentId = R.layout.act_about_us
    override val disableRefreshView = true

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.about_us)
        findViewById<TextView>(R.id.tv_version).text = "Version:${App.config.versionName}"
        findViewById<TextView>(R.id.tv_version_1).text = App.config.versionName
        // The subscription is bound to scopeProvider through AutoDispose, so it is disposed along
        // with that scope rather than outliving the screen.
        findViewById<RelativeLayout>(R.id.layout_sign_out).clickThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            App.config.token = ""
            // The token is also blanked in prefs so a later launch reading prefs does not pick the
            // old token back up.
            prefs.edit().putString("token","").apply()
            startActivity<LoginAct>()
            ActivityManager.getInstance().finishAllActivity()
        }
    }
}
