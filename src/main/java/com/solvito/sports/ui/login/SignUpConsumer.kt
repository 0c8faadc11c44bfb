/*
 * Handles the sign-up click by posting the form to sign_up in phone mode or to sign_up_with_email
 * otherwise. Both carry the code, password and inviter fields under the keys code, tradePassword
 * and inviteAddress.
 */
package com.solvito.sports.ui.login

import com.solvito.sports.App
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.util.currentText
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_register.*

internal class SignUpConsumer(
	val act: RegisterAct
) : Consumer<Unit> {
	override fun accept(t: Unit) {
		// Nothing is sent unless checkValid passes, even though the button is already enabled only
		// when the active fields are non-empty.
		if (act.checkValid()) {
			val observable: Observable<BaseModel<SignUpBean>> = if (act.tab_selected == 0) {
				// The phone value is regionCode and the typed number joined directly. For example,
				// "86" and "5551234" give "865551234".
				val map = hashMapOf(
					"phone" to App.config.regionCode + act.et_phone.currentText(),
					"code" to act.et_code.currentText(),
					"tradePassword" to act.et_password.currentText(),
					"inviteAddress" to act.et_inviter_id.currentText()
				).toRequestBody()
				act.justService.sign_up(map)
			} else {
				val map = hashMapOf(
					"mail" to act.et_email.currentText(),
					"code" to act.et_code.currentText(),
					"tradePassword" to act.et_password.currentText(),
					"inviteAddress" to act.et_inviter_id.currentText()
				).toRequestBody()
				act.justService.sign_up_with_email(map)
			}
			observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.`as`(AutoDispose.autoDisposable(act.scopeProvider))
				.subscribe(SignUpObserver(this, act))
		}
	}

}
