/*
 * Runs a two-step sign-in screen. The user enters either a phone number, prefixed with
 * App.config.regionCode, or an email, plus a password; the first request returns a verify token. A
 * dialog then sends a code and posts the code, token and account to finish the login.
 * tab_selected, set by the tab listener, picks the fields and service calls for every step, and
 * setupMode swaps the visible inputs to match. At start the screen also fetches the app version
 * and, when the server's is higher, forces an update dialog that downloads the package with
 * progress and offers install.
 */
package com.solvito.sports.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.example.apublic.listener.ProgressListener
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.material.selections
import com.jakewharton.rxbinding3.widget.textChanges
import com.solvito.sports.App
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.data.bean.AccountChangeEvent
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.AppVersion
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.ui.option.LanguageSelectAct
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.util.ApkUtil
import com.solvito.sports.util.FileUtil
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.util.checkInput
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.toLanguageName
import com.solvito.sports.util.toMail
import com.solvito.sports.util.toPhone
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.TopBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginAct : NormalAct() {
    override val contentId: Int = R.layout.act_login
    override val disableRefreshView: Boolean get() = true

    @SuppressLint("CheckResult")
    override fun initView() {
        super.initView()

        // The left image is set to a transparent colour resource, so nothing visible is drawn
        // there. The right text shows the name of the current locale's language and opens
        // LanguageSelectAct when tapped.
        findViewById<TopBar>(R.id.topBar).apply {
            leftImage(R.color.transparent)
            rightText(getString(LanguageUtil.getCurrentLocale(this@LoginAct).toLanguageName())) {
                startActivity<LanguageSelectAct>()
            }
        }
        // Prefills the phone field from App.config.phone before the text streams below subscribe,
        // so their first value already holds it.
        findViewById<EditText>(R.id.et_phone).setText(App.config.phone)
        // Each tab selection stores the position in tab_selected and re-runs setupMode. Every
        // subscription here is bound to scopeProvider through AutoDispose, so it ends with the
        // screen's scope rather than running on.
        findViewById<TabLayout>(R.id.tab_layout).selections()
                .`as`(autoDisposable(scopeProvider))
                .subscribe { tab ->
                    tab_selected = tab.position
                    setupMode()
                }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity<RegisterAct>()
        }
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener {
            startActivity<ForgetPasswordAct>()
        }
        // combineLatest emits only after all four sources have emitted, then recomputes on any
        // change. The button is enabled only when the active mode's account field and the password
        // are both non-blank; for example, tab 1 with email "a@b" and an empty password gives
        // false.
        Observable.combineLatest(
                findViewById<EditText>(R.id.et_phone).textChanges(),
                findViewById<EditText>(R.id.et_email).textChanges(),
                findViewById<EditText>(R.id.et_password).textChanges(),
                findViewById<TabLayout>(R.id.tab_layout).selections(),
                Function4<CharSequence, CharSequence, CharSequence, TabLayout.Tab, Boolean> { phone, email, password, tab ->
                    if (tab.position == 0) {
                        // isBlank treats whitespace-only text as blank, so a phone of "  " keeps
                        // the button disabled.
                        !phone.isBlank() && !password.isBlank()
                    } else {
                        !email.isBlank() && !password.isBlank()
                    }
                }
        ).`as`(autoDisposable(scopeProvider))
                .subscribe { t ->
                    findViewById<Button>(R.id.tv_go).isEnabled = t
                }
        // Taps are throttled by clickThrottleFirst. checkValid re-checks the active mode's fields
        // through checkInputs and stops before any request if they fail, since the enabled state
        // only tests blankness.
        findViewById<Button>(R.id.tv_go).clickThrottleFirst()
                .`as`(autoDisposable(scopeProvider))
                .subscribe {
                    if (!checkValid()) return@subscribe
                    val flow = if (tab_selected == 0) {
                        // The region code and typed number are joined with no separator, so region
                        // "44" and number "7700" are sent as "447700".
                        justService.sign_in(
                hashMapOf(
                        "phone" to "${App.config.regionCode}${findViewById<EditText>(R.id.et_phone).currentText()}",
                        "password" to findViewById<EditText>(R.id.et_password).currentText()
                ).toRequestBody()
            )
                    } else {
                        justService.sign_in_with_email(
                                hashMapOf(
                                        "mail" to findViewById<EditText>(R.id.et_email).currentText(),
                                        "password" to findViewById<EditText>(R.id.et_password).currentText()
                                ).toRequestBody()
                        )
                    }
                    // the returned data is the token needed for the code verification step
                    flow.io2ui()
                            .`as`(autoDisposable(scopeProvider))
                            .subscribe(object : BaseObserver<String>(this) {
                                override fun onSuccess(t: BaseModel<String>) {
                                    // A null data field opens no dialog, so the user stays on the
                                    // form with no token.
                                    t.data?.let { showVerifyDialog(it) }
                                }
                            })
                }
        justService.get_version()
            .io2ui()
            .`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<AppVersion>(this) {
                override fun onSuccess(t: BaseModel<AppVersion>) {
                    t.data?.apply {
                        // Only a strictly higher server code shows the dialog. It is not
                        // cancelable and has only a positive button, so the only way forward is
                        // the download. downloadUrl!! throws if the server sent no URL.
                        if (App.config.versionCode < code) {
                            AlertDialog.Builder(baseAct)
                                    .setTitle(getString(R.string.update_remind))
                                    .setMessage(getString(R.string.update_find_new_version) + version + "\n" + msg)
                                    .setPositiveButton(getString(R.string.update_now)) { _, _ -> showDownloadDialog(downloadUrl!!) }
                                    .setCancelable(false)
                                    .show()
                        }
                    }
                }
            })
        findViewById<LinearLayout>(R.id.layout_phone).setOnClickListener {
            startActivityForResult<RegionSelectAct>(RegionSelectAct.REQUEST_CODE)
        }
    }

    /**
     * Holds the last percent written to the label, so the text is only rewritten when the integer
     * percent changes.
     */
    var mCurrDownloadProgress: Int = 0
    internal fun showDownloadDialog(downloadUrl: String) {
        // RxPermissions emits true only when both storage permissions are granted. Only then are
        // the dialog built and the download started.
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .`as`(autoDisposable(scopeProvider))
                .subscribe { granted ->
                    // Without storage access the download could not be written.
                    if (!granted) return@subscribe
                    val builder = AlertDialog.Builder(this)
                    val view = View.inflate(this, R.layout.dialog_download, null)
                    builder.setView(view)
                    val pbDownload = view.findViewById<ProgressBar>(R.id.pb_download)
                    val tvPercent = view.findViewById<TextView>(R.id.tv_download_per)
                    val tvInstall = view.findViewById<TextView>(R.id.tv_download_install)

                    // Install reads the fixed file name sports.apk in the default cache dir. The
                    // button is made visible only once progress reaches 100.
                    tvInstall.setOnClickListener { ApkUtil.installApk(this, File(FileUtil.getDefaultCacheDir(), "sports.apk")) }
                    builder.setCancelable(false)
                    builder.show()
                    ApkUtil.downloadFile(
                            this,
                            downloadUrl,
                            object : ProgressListener {
                                override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                                    // An unknown length (-1) shows 0% until the download is done.
                                    val percent = if (contentLength > 0) (100 * bytesRead / contentLength).toInt() else if (done) 100 else 0
                                    pbDownload.progress = percent
                                    // Repeated callbacks at the same percent, such as 25 then 25,
                                    // skip the label post to the UI thread.
                                    if (mCurrDownloadProgress != percent) {
                                        mCurrDownloadProgress = percent
                                        runOnUiThread { tvPercent.text = "$mCurrDownloadProgress%" }
                                    }
                                    if (percent >= 100) {
                                        runOnUiThread { tvInstall.visibility = View.VISIBLE }
                                    }
                                }
                            }
                    )
                }
    }

    /**
     * The dialog is built for the account typed at sign-in. Its title, the shown account and every
     * request it makes follow tab_selected, and verifyToken from the first step is sent back in
     * the final request.
     */
    internal fun showVerifyDialog(verifyToken: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_login_verify, null)
        view.findViewById<TextView>(R.id.dialog_title).text = if (tab_selected == 0) getString(R.string.phone_verify) else getString(R.string.email_verify)
        // The phone is formatted with toPhone after the region code is prepended; the email is
        // formatted with toMail.
        view.findViewById<TextView>(R.id.dialog_account).text = if (tab_selected == 0) {
            "${App.config.regionCode}${findViewById<EditText>(R.id.et_phone).currentText()}".toPhone()
        } else {
            findViewById<EditText>(R.id.et_email).currentText().toMail()
        }
        val dialogSendCode = view.findViewById<TextView>(R.id.dialog_send_code)
        // Send-code taps are throttled. Phone and email requests both carry the same "type" value,
        // and only the account field differs.
        dialogSendCode.clickThrottleFirst().`as`(autoDisposable(scopeProvider))
                .subscribe {
                    val flow = if (tab_selected == 0) {
                        justService.send_sms(
                hashMapOf(
                        "phone" to "${App.config.regionCode}${findViewById<EditText>(R.id.et_phone).currentText()}",
                        "type" to "104"
                ).toRequestBody()
            )
                    } else {
                        justService.send_email(
                                hashMapOf(
                                        "mail" to findViewById<EditText>(R.id.et_email).currentText(),
                                        "type" to "104"
                                ).toRequestBody()
                        )
                    }
                    flow.io2ui()
                            .`as`(autoDisposable(scopeProvider))
                            .subscribe(object : BaseObserver<SignUpBean>(baseAct) {
                                override fun onSuccess(t: BaseModel<SignUpBean>) {
                                    Toast.makeText(this@LoginAct, R.string.success, Toast.LENGTH_SHORT).show()
                                    // 60 second countdown before the code can be sent again
                                    Observable.interval(0, 1, TimeUnit.SECONDS)
                                            .take(60)
                                            .map { 60 - it }
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .`as`(autoDisposable(scopeProvider))
                                            .subscribe(object : Observer<Long> {
                                                // Disabling on subscribe blocks a second send while
                                                // the countdown runs.
                                                override fun onSubscribe(d: Disposable) {
                                                    dialogSendCode.isEnabled = false
                                                }

                                                override fun onNext(t: Long) {
                                                    dialogSendCode.text = "$t s"
                                                }

                                                // Errors are ignored here, so the button would stay
                                                // disabled until the countdown completes.
                                                override fun onError(e: Throwable) {
                                                }

                                                override fun onComplete() {
                                                    dialogSendCode.text = getString(R.string.send_verify_code)
                                                    dialogSendCode.isEnabled = true
                                                }
                                            })
                                }
                            })
                }
        val etDialogCode = view.findViewById<EditText>(R.id.et_dialog_code)
        // checkInput on the code field must pass before anything is sent. The request then carries
        // the code, the verifyToken and the account string built the same way as in the first
        // step.
        view.findViewById<TextView>(R.id.sure_to_go).setOnClickListener {
            if (!etDialogCode.checkInput()) return@setOnClickListener
            val flow = if (tab_selected == 0) {
                justService.sign_in_phone_sms(
                        hashMapOf("code" to etDialogCode.currentText(),
                                "verifyToken" to verifyToken,
                                "phone" to "${App.config.regionCode}${findViewById<EditText>(R.id.et_phone).currentText()}"
                        ).toRequestBody()
                )
            } else {
                justService.sign_in_mail_sms(
                        hashMapOf(
                                "code" to etDialogCode.currentText(),
                                "verifyToken" to verifyToken,
                                "mail" to findViewById<EditText>(R.id.et_email).currentText()
                        ).toRequestBody()
                )
            }
            flow.io2ui()
                    .`as`(autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>(baseAct) {
                        override fun onSuccess(t: BaseModel<String>) {
                            // A null data field stores an empty string as the token. The same
                            // value is written to prefs under "token".
                            App.config.token = t.data ?: ""
                            prefs.edit().putString("token", App.config.token).apply()
                            // All activities tracked by ActivityManager are finished before
                            // MainActivity is started and AccountChangeEvent is posted. regionCode
                            // is then reset to "44" for the next phone entry.
                            ActivityManager.getInstance().finishAllActivity()
                            startActivity<MainActivity>()
                            EventBus.getDefault().post(AccountChangeEvent())
                            App.config.regionCode = "44"
                        }
                    })
        }
        // Each confirmed sign-in builds a fresh cancelable dialog. Its send-code and countdown
        // subscriptions stay bound to the screen's scope, not the dialog.
        AlertDialog.Builder(baseAct)
                .setView(view)
                .setCancelable(true)
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the region request changes anything. A missing "code" extra
        // falls back to "86", giving the label "+86", and the name may be null.
        if (requestCode == RegionSelectAct.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = data?.getStringExtra("code") ?: "86"
            val name = data?.getStringExtra("name")
            // Writing App.config.regionCode here is what every later phone request and the verify
            // dialog read.
            App.config.regionCode = result
            findViewById<TextView>(R.id.tv_phone_region).text = "+$result"
            findViewById<TextView>(R.id.tv_region_name).text = name
        }
    }

    // 0: phone, otherwise: email
    var tab_selected = 0

    /**
     * Exactly one of the phone layout and the email field is visible at a time. The password field
     * is shown in both modes.
     */
    private fun setupMode() {
        if (tab_selected == 0) {
            findViewById<LinearLayout>(R.id.layout_phone).setVisibleOrGone(true)
            findViewById<EditText>(R.id.et_email).setVisibleOrGone(false)
        } else {
            findViewById<LinearLayout>(R.id.layout_phone).setVisibleOrGone(false)
            findViewById<EditText>(R.id.et_email).setVisibleOrGone(true)
        }
    }

    /**
     * The password is validated in both modes, together with the phone field on tab 0 or the email
     * field on any other tab.
     */
    internal fun checkValid(): Boolean {
        return if (tab_selected == 0) checkInputs(findViewById<EditText>(R.id.et_phone),
                findViewById<EditText>(R.id.et_password))
        else checkInputs(findViewById<EditText>(R.id.et_email),
                findViewById<EditText>(R.id.et_password))
    }
}
