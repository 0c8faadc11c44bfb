/*
 * Drives the registration screen, where a tab switches between phone and email sign-up. The
 * selected tab index is kept in tab_selected. The send-code and sign-up click consumers read it to
 * choose which field and endpoint to use. Every subscription is bound to scopeProvider, so it is
 * disposed with the screen's scope. The region code picked on the region screen is stored in
 * App.config, and the phone requests use it as a prefix.
 */
package com.solvito.sports.ui.login

import android.app.Activity
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.material.selections
import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.setVisibleOrGone
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.functions.Function6
import kotlinx.android.synthetic.main.act_register.*
import org.jetbrains.anko.startActivityForResult

class RegisterAct : NormalAct() {
    override val contentId: Int = R.layout.act_register
    override val disableRefreshView: Boolean = true
    /**
     * 0 means phone mode and any other value means email mode. The consumers read this field
     * directly when they fire, so it must already reflect the current tab.
     */
    var tab_selected = 0

    override fun initView() {
        super.initView()
        topBar.title(getString(R.string.account_register))

        tab_layout.selections()
            .autoDisposable(scopeProvider)
            .subscribe {
                tab_selected = it.position
                setupMode()
            }

        tv_send_code.clickThrottleFirst()
            .autoDisposable(scopeProvider)
            .subscribe(SendCodeConsumer(this))

        // combineLatest emits only after each of the six sources has emitted once, then
        // re-evaluates on every change. The button is enabled only when the active mode's
        // identifier, code, password and inviter id are all non-empty. For example, on the phone
        // tab a blank email field does not matter.
        Observable.combineLatest(
            et_phone.textChanges(),
            et_email.textChanges(),
            et_code.textChanges(),
            et_password.textChanges(),
            et_inviter_id.textChanges(),
            tab_layout.selections(),
            Function6<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, TabLayout.Tab, Boolean> { account_phone, account_email, code, pwd, inviter_id, tab ->
                if (tab.position == 0) {
                    account_phone.isNotEmpty() && pwd.isNotEmpty() && inviter_id.isNotEmpty() && code.isNotEmpty()
                } else {
                    account_email.isNotEmpty() && pwd.isNotEmpty() && inviter_id.isNotEmpty() && code.isNotEmpty()
                }
            }
        )
            .autoDisposable(scopeProvider)
            .subscribe {
                tv_go.isEnabled = it
            }

        tv_go.clickThrottleFirst().autoDisposable(scopeProvider).subscribe(SignUpConsumer(this))

        layout_phone.setOnClickListener {
            startActivityForResult<RegionSelectAct>(RegionSelectAct.REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RegionSelectAct.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // If the data or the extra is missing, the code falls back to "86". The stored code is
            // later joined with no separator to the phone number sent by both consumers.
            val code: String = data?.getStringExtra("code") ?: "86"
            val name: String? = data?.getStringExtra("name")
            App.config.regionCode = code
            tv_phone_region.text = "+$code"
            tv_region_name.text = name
        }
    }

    private fun setupMode() {
        if (tab_selected == 0) {
            layout_phone.setVisibleOrGone(true)
            et_email.setVisibleOrGone(false)
        } else {
            layout_phone.setVisibleOrGone(false)
            et_email.setVisibleOrGone(true)
        }
    }

    /**
     * Repeats the mode split of the enabling rule, so each click is checked again against the
     * fields of the current tab.
     */
    internal fun checkValid(): Boolean {
        return if (tab_selected == 0) {
            checkInputs(
                et_phone,
                et_code,
                et_password,
                et_inviter_id
            )
        } else {
            checkInputs(
                et_email,
                et_code,
                et_password,
                et_inviter_id
            )
        }
    }
}
