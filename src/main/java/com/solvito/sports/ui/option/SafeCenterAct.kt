/*
 * Shows the password-modify screen, where a throttled tap on the change-password row opens
 * ForgetPasswordAct; the refresh view is switched off.
 */
package com.solvito.sports.ui.option

import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.ui.login.ForgetPasswordAct
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_safe_center.*
import org.jetbrains.anko.startActivity

class SafeCenterAct : NormalAct() {
    override val contentId: Int
        get() = R.layout.act_safe_center

    override fun initView() {
        super.initView()
        topBar.title(getString(R.string.password_modify))

        // AutoDispose ties this click subscription to scopeProvider, so taps stop being handled
        // once that scope ends.
        layout_change_password.clickThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            startActivity<ForgetPasswordAct>()
        }
    }

    override val disableRefreshView: Boolean
        get() = true

}
