/*
 * On a successful sign-up response, shows the server's msg as a toast and finishes the activity,
 * closing the registration screen.
 */
package com.solvito.sports.ui.login

import android.content.Context
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver

internal class SignUpObserver(
	private val consumer: SignUpConsumer,
	context: Context
) : BaseObserver<SignUpBean>(context) {
	override fun onSuccess(t: BaseModel<SignUpBean>) {
		consumer.act.toast(t.msg)
		consumer.act.finish()
	}
}
