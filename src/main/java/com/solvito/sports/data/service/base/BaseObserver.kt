/*
 * Wraps an RxJava subscription to a BaseModel response with a spinner and shared handling of
 * results and failures. The spinner shows in onSubscribe and is dismissed in onNext or onError,
 * and only a response code of 1 reaches the subclass's onSuccess. Errors are routed three ways: a
 * forced logout, onCodeError for other API codes, or onFailure for network exceptions.
 */
package com.solvito.sports.data.service.base

import android.content.Context
import android.content.Intent
import android.util.Log

import com.kaopiz.kprogresshud.KProgressHUD
import com.solvito.sports.App
import com.solvito.sports.MainActivity
import com.solvito.sports.base.ext.toast
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.util.ApiErrorException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

abstract class BaseObserver<Data : Any>(
    val context: Context?,
    val onDataLoadAction: (() -> Unit)? = {},
    val showProgress: Boolean = true
) : Observer<BaseModel<Data>> {
    private val code_success = 1
    var progressHud: KProgressHUD? = null
        init {
            // The spinner is built at construction even when showProgress is false, but then it is
            // never shown.
            progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        }

    override fun onComplete() {
        // Rx ends a stream with either onComplete or onError, and both call this action, so it
        // runs once per finished stream.
        onDataLoadAction?.invoke()
    }

    override fun onSubscribe(d: Disposable) {
        if (showProgress) progressHud?.show()
    }

    override fun onNext(t: BaseModel<Data>) {
        // With a null context the spinner stays up and onSuccess is skipped.
        if (context == null) return
        if (showProgress) progressHud?.dismiss()
        // A response whose code is not 1 is dropped here with no callback.
        if (t.code == code_success) {
            onSuccess(t)
        }
    }

    override fun onError(e: Throwable) {
        onDataLoadAction?.invoke()
        Log.e("onError",e.message.toString())
        if (showProgress) progressHud?.dismiss()
        val isNetworkError = e is ConnectException ||
                e is TimeoutException ||
                e is SocketTimeoutException ||
                e is UnknownHostException
        when (e) {
            // these API codes force a logout
            is ApiErrorException -> when (e.code) {
                2006, 2011, 7200, 8359, 8361 -> {
                    logout()
                }
                else -> {
                    onCodeError(e.code, e.msg)
                }
            }
        }
        // Throwables that are neither ApiErrorException nor one of the four network exceptions are
        // only logged.
        if (isNetworkError) onFailure(e, true)
    }

    open fun onFailure(e: Throwable, isNetworkError: Boolean) {
        e.printStackTrace()
        if (isNetworkError) "Network Error".toast()
        else "Unknown Error".toast()
    }

    open fun onCodeError(code: Int, msg: String?) {
        (msg?:"").toast()
    }

    abstract fun onSuccess(t: BaseModel<Data>)

    private fun logout() {
        if (ActivityManager.getInstance().currentActivity() is LoginAct) {
            return
        }
        App.config.token = ""
        App.INSTANCE.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE).edit().clear().apply()
        ActivityManager.getInstance().finishAllActivity()
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        context?.startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
