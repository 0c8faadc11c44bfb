/*
 * A password-reset screen where the user proves ownership with a verification code sent either to
 * a phone number or to an email address, and then sets a new password. The selected tab is stored
 * in tab_selected. setupMode uses it to switch which input is visible, and both click handlers
 * read it to choose the request body. A successful code request starts a 60-second countdown on
 * the send button. A successful reset clears the stored token and closes the screen. The region
 * picked in RegionSelectAct is kept in App.config.regionCode and prepended to the phone number in
 * every phone request.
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
import com.solvito.sports.base.ext.toast
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function6
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.act_forget_password.*
import org.jetbrains.anko.startActivityForResult

class ForgetPasswordAct : NormalAct() {
    override val contentId: Int get() {
        return R.layout.act_forget_password
    }

    override fun initView() {
        super.initView()

        topBar.title(getString(R.string.password_modify))

        // Prefills the phone field from the saved config so a known number need not be retyped.
        et_phone.setText(App.config.phone)

        // Keeps tab_selected in step with the tab bar and swaps the visible input each time the
        // selection changes.
        tab_layout.selections().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            tab_selected = it.position
            setupMode()
        }

        // combineLatest emits nothing until each of the six sources has emitted at least once, so
        // tv_go keeps its layout state until then.
        Observable.combineLatest(
            et_phone.textChanges(),
            et_email.textChanges(),
            et_code.textChanges(),
            et_password.textChanges(),
            et_password_repeat.textChanges(),
            tab_layout.selections(),
            Function6<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, TabLayout.Tab, Boolean> { phone, email, code, password, passwordRepeat, tab ->
                when (tab.position) {
                    // The phone tab ignores the email field and the other tab ignores the phone
                    // field, so a blank email does not block a phone reset.
                    0 -> phone.isNotEmpty() && code.isNotEmpty() && password.isNotEmpty() && passwordRepeat.isNotEmpty()
                    else -> email.isNotEmpty() && code.isNotEmpty() && password.isNotEmpty() && passwordRepeat.isNotEmpty()
                }
            }
        ).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            // This only gates the button; checkValid still runs on click and also compares the two
            // passwords.
            tv_go.isEnabled = it
        }

        tv_send_code.clickThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (!checkForSendCode()) {
                return@subscribe
            }

            val observable: Observable<BaseModel<SignUpBean>>

            // The region code is prepended without a separator, for example regionCode "86" and
            // input "12345" send "8612345".
            if (tab_selected == 0) {
                // 手机找回
                val data = hashMapOf<String, String>(
                    "phone" to App.config.regionCode + et_phone.currentText(),  //手机号
                    "type" to "103"//验证码类型
                )
                // Both branches send the same type value; only the endpoint and the key ("phone"
                // or "mail") differ.
                observable = justService.send_sms(
                    data.toRequestBody()
                )
            } else {
                //邮箱
                val data = hashMapOf(
                    "mail" to et_email.currentText(),
                    "type" to "103"
                )
                observable = justService.send_email(data.toRequestBody())
            }

            // The request is bound to scopeProvider, so it is disposed along with the screen's
            // scope.
            observable.io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<SignUpBean>(this@ForgetPasswordAct) {
                    override fun onSuccess(t: BaseModel<SignUpBean>) {
                        toast(t.msg)

                        // 60 秒倒计时，期间禁止重复发送
                        Observable
                            .interval(0, 1, TimeUnit.SECONDS)
                            .take(60)
                            .map {
                                // interval starts at 0, and take(60) yields 0..59, which maps to
                                // 60..1. The label therefore reads "60 s" down to "1 s" before
                                // onComplete runs.
                                60 - it
                            }.observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(object : Observer<Long> {
                                // Restores the original label and re-enables sending once all 60
                                // ticks have passed.
                                override fun onComplete() {
                                    tv_send_code.text = getString(R.string.send_verify_code)
                                    tv_send_code.isEnabled = true
                                }

                                // Disables the button before the first tick so no second code can
                                // be requested during the countdown.
                                override fun onSubscribe(d: Disposable) {
                                    tv_send_code.isEnabled = false
                                }

                                override fun onNext(t: Long) {
                                    tv_send_code.text = "$t s"
                                }

                                override fun onError(e: Throwable) {

                                }
                            })
                    }
                })
        }

        tv_go.clickThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if (!checkValid()) {
                return@subscribe
            }

            //密码修改
            val observable = if (tab_selected == 0) {
                val data = hashMapOf<String, String>(
                    "phone" to App.config.regionCode + et_phone.currentText(),//手机号
                    "code" to et_code.currentText(),//手机收到的验证码
                    "newPwd" to et_password.currentText()//新密码
                )
                // Phone and email resets share this endpoint; the only difference is whether the
                // body carries "phone" or "mail" alongside code and newPwd.
                justService.reset_password(data.toRequestBody())
            } else {
                val data = hashMapOf<String, String>(
                    "mail" to et_email.currentText(),//邮箱
                    "code" to et_code.currentText(),//验证码
                    "newPwd" to et_password.currentText()//新密码
                )
                justService.reset_password(data.toRequestBody())
            }

            observable.io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<String>(baseAct) {
                    override fun onSuccess(t: BaseModel<String>) {
                        // The token is cleared both in memory and in prefs, and this happens
                        // before finish().
                        App.config.token = ""
                        prefs.edit().putString("token","").apply()
                        toast(t.msg)
                        finish()
                    }
                })
        }

        layout_phone.setOnClickListener {
            // The request code must match the check in onActivityResult for the chosen region to
            // be applied.
            startActivityForResult<RegionSelectAct>(RegionSelectAct.REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A region is applied only when the request code matches and the picker returned
        // RESULT_OK. A cancelled picker leaves the previous region untouched.
        if (requestCode == RegionSelectAct.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing "code" extra falls back to "86", while a missing name leaves
            // tv_region_name set to null.
            val code = data?.getStringExtra("code") ?: "86"
            val name = data?.getStringExtra("name")
            App.config.regionCode = code
            tv_phone_region.text = "+$code"
            tv_region_name.text = name
        }
    }

    /**
     * A value of 0 means phone mode and any other value means email mode. It is written only by
     * the tab selection subscription.
     */
    var tab_selected = 0

    /**
     * The code and password fields stay visible in both modes; only the phone row and the email
     * field are swapped.
     */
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
     * 检查值是否有效
     */
    internal fun checkValid(): Boolean {
        // Only the inputs of the active mode are checked, so the hidden field may stay empty.
        val valid = if (tab_selected == 0) {
            checkInputs(et_phone, et_code, et_password, et_password_repeat)
        } else {
            checkInputs(et_email, et_code, et_password, et_password_repeat)
        }

        // The password comparison runs only after the inputs pass, so the mismatch toast appears
        // only when all fields are filled.
        if (valid) {
            if (et_password.currentText() != et_password_repeat.currentText()) {
                toast(getString(R.string.password_is_defference))
                return false
            }
        }
        return valid
    }


    internal fun checkForSendCode(): Boolean {
        return true
    }

    override val disableRefreshView: Boolean get() = true
}
