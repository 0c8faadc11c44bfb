/*
 * After a code is sent, shows the server message and runs a 60-second countdown on the send-code
 * button. The button is disabled on subscribe, so no new code can be requested while it counts. It
 * is re-enabled with its original label when the countdown completes, and the countdown is tied to
 * the activity's AutoDispose scope.
 */
package com.solvito.sports.ui.option

import android.content.Context
import com.solvito.sports.R
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.act_info_binding.*

/**
 * 绑定手机/邮箱界面“发送验证码”请求回调
 */
class SendCodeObserver(
    private val consumer: SendCodeConsumer,
    context: Context
) : BaseObserver<SignUpBean>(context) {

    override fun onSuccess(t: BaseModel<SignUpBean>) {

        consumer.act.toast(t.msg)
        // interval starts at once and emits 0 through 59 before take(60) completes it, and map
        // turns these into 60 down to 1. The first tick reads "60 s" and the last, about 59
        // seconds later, reads "1 s".
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(60)
            .map { 60 - it }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(consumer.act.scopeProvider)
            )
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
