/*
 * Sends a verification code when the send button is clicked. In phone mode it posts the region
 * code joined to the typed number to send_sms; otherwise it posts the typed email to send_email,
 * both with type "100". The request runs on the io scheduler, its result reaches SendCodeObserver
 * on the main thread, and disposal follows the activity's scope.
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

internal class SendCodeConsumer(val act: RegisterAct) : Consumer<Unit> {
	override fun accept(t: Unit) {
		val observable: Observable<BaseModel<SignUpBean>> = if (act.tab_selected == 0) {
			val map = hashMapOf(
				"phone" to App.config.regionCode + act.et_phone.currentText(),
				"type" to "100"
			).toRequestBody()
			act.justService.send_sms(map)
		} else {
			val map = hashMapOf(
				"mail" to act.et_email.currentText(),
				"type" to "100"
			).toRequestBody()
			act.justService.send_email(map)
		}
		observable.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.`as`(AutoDispose.autoDisposable(act.scopeProvider))
			.subscribe(SendCodeObserver(this, act))
	}
}
