/*
 * Hosts the phone or email binding screen, chosen by the int extra "type": 0 means phone and any
 * other value means email. initView shows the matching fields and passes the same type to two
 * handlers: SendCodeConsumer behind the throttled send-code button, and BindClickListener on the
 * confirm button. onActivityResult stores the region picked in RegionSelectAct into
 * App.config.regionCode, which both handlers read when they build a phone request.
 */
package com.solvito.sports.ui.option

import android.app.Activity
import android.content.Intent
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.ui.login.RegionSelectAct
import com.solvito.sports.util.setVisibleOrGone
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_info_binding.*
import org.jetbrains.anko.startActivityForResult

class InfoBindingAct : NormalAct() {

    override val disableRefreshView: Boolean
        get() = true

    override val contentId: Int get() = R.layout.act_info_binding

    override val disableScrollView: Boolean
        get() = true

    override fun initView() {
        super.initView()

        // A missing extra defaults to 0, so the screen falls back to phone binding.
        val type = intent.getIntExtra("type", 0)
        if (type == 0) {
            topBar.title(R.string.phone_binding)
            layout_phone.setVisibleOrGone(true)
            et_email.setVisibleOrGone(false)
        } else {
            topBar.title(R.string.email_binding)
            layout_phone.setVisibleOrGone(false)
            et_email.setVisibleOrGone(true)
        }

        layout_phone.setOnClickListener {
            // The request code must match the check in onActivityResult, or the chosen region is
            // ignored.
            startActivityForResult<RegionSelectAct>(RegionSelectAct.REQUEST_CODE)
        }
        tv_send_code.clickThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(SendCodeConsumer(this, type))
        tv_go.setOnClickListener(BindClickListener(this, type))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RegionSelectAct.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing code falls back to "86", so the label then reads "+86". The code is stored
            // in the shared config, not on this screen.
            val code = data?.getStringExtra("code") ?: "86"
            val name = data?.getStringExtra("name")
            App.config.regionCode = code
            tv_phone_region.text = "+$code"
            tv_region_name.text = name
        }
    }
}
