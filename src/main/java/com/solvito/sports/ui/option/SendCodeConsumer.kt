/*
 * Runs on each throttled tap of the send-code button. It checks only the phone field for type 0,
 * or the email field otherwise, then requests a code through send_sms or send_email. The reply is
 * handed to SendCodeObserver under the activity's AutoDispose scope.
 */
package com.solvito.sports.ui.option

import com.solvito.sports.App
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.act_info_binding.*

/**
 * 绑定手机/邮箱界面“发送验证码”按钮点击回调
 */
class SendCodeConsumer(val act: InfoBindingAct, private val type: Int) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val inputsOk = if (type == 0) {
            checkInputs(act.et_phone)
        } else {
            checkInputs(act.et_email)
        }
        // The phone is built exactly as in BindClickListener, with the region code joined to the
        // number, so both requests name the same number.
        if (inputsOk) {
            (if (type == 0)
            //101：手机绑定
                act.justService.send_sms(
                    hashMapOf(
                        "phone" to (App.config.regionCode + act.et_phone.currentText()),
                        "type" to "101"
                    ).toRequestBody()
                ) else
            //105：邮箱绑定
                act.justService.send_email(
                    hashMapOf("mail" to act.et_email.currentText(), "type" to "105").toRequestBody()
                )).io2ui().`as`(AutoDispose.autoDisposable(act.scopeProvider))
                .subscribe(SendCodeObserver(this, act))
        }
    }
}
