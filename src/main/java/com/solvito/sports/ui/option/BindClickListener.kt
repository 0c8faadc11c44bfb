/*
 * Submits the binding request when the confirm button is tapped. Type 0 checks the phone and code
 * fields and calls bind_phone. Any other type checks the email and code fields and calls
 * bind_mail. The reply goes to a BindObserver bound to the activity's AutoDispose scope.
 */
package com.solvito.sports.ui.option

import android.view.View
import com.solvito.sports.App
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_info_binding.*

class BindClickListener(
    val act: InfoBindingAct,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val inputsOk = if (type == 0) {
            checkInputs(act.et_phone, act.et_code)
        } else {
            checkInputs(act.et_email, act.et_code)
        }
        // The phone value joins App.config.regionCode and the typed number with no separator, so
        // "86" and "5551234" send "865551234".
        if (inputsOk) {
            (if (type == 0)
                act.justService.bind_phone(
                    hashMapOf(
                        "phone" to (App.config.regionCode + act.et_phone.currentText()),
                        "code" to act.et_code.currentText()
                    ).toRequestBody()
                ) else
                act.justService.bind_mail(
                    hashMapOf(
                        "mail" to act.et_email.currentText(),
                        "code" to act.et_code.currentText()
                    )
                        .toRequestBody()
                )).io2ui()
                .`as`(AutoDispose.autoDisposable(act.scopeProvider))
                .subscribe(BindObserver(this, act))
        }
    }
}
