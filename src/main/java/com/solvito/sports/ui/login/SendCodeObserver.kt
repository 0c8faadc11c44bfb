/*
 * After a code is sent successfully, shows a success toast and turns the send button into a
 * 60-step countdown. The button stays disabled from subscription until the countdown completes,
 * when its label and enabled state are restored.
 */
package com.solvito.sports.ui.login

import android.content.Context
import android.widget.Toast
import com.solvito.sports.R
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.act_register.*
import java.util.concurrent.TimeUnit

internal class SendCodeObserver(
	private val consumer: SendCodeConsumer,
	context: Context
) : BaseObserver<SignUpBean>(context) {
	override fun onSuccess(t: BaseModel<SignUpBean>) {
		Toast.makeText(consumer.act, R.string.success, Toast.LENGTH_SHORT).show()

		// interval emits 0, 1, 2 and so on, starting at once. take(60) with 60 - it yields 60 down
		// to 1 over about 59 seconds. observeOn is needed because interval ticks off the main
		// thread while the callbacks write to views.
		Observable.interval(0, 1, TimeUnit.SECONDS)
			.take(60)
			.map { 60 - it }
			.observeOn(AndroidSchedulers.mainThread())
			.autoDisposable(consumer.act.scopeProvider)
			.subscribe(object : Observer<Long> {
				override fun onComplete() {
					consumer.act.tv_send_code.text = consumer.act.getString(R.string.send_verify_code)
					consumer.act.tv_send_code.isEnabled = true
				}

				override fun onSubscribe(d: Disposable) {
					consumer.act.tv_send_code.isEnabled = false
				}

				override fun onNext(t: Long) {
					consumer.act.tv_send_code.text = "$t s"
				}

				override fun onError(e: Throwable) {
				}
			})
	}
}
