/*
 * Shows the user's invite code, invite link and a QR code of the link, with copy and save-to-file
 * actions. After the base setup it sets the title and a slogan image chosen by locale, then
 * requests the user info. Every click handler is wired inside the success callback, so none of the
 * buttons do anything until that response arrives. The QR bitmap built from the link is captured
 * by the save handler, which asks for storage permissions, writes the bitmap as JPEG into the
 * cache directory and notifies the media scanner. Subscriptions are bound to scopeProvider through
 * AutoDispose.
 */
package com.solvito.sports.ui.option

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.ClipboardManager
import android.widget.ImageView
import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.service.UserInfo
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.DateTimeUtils
import com.solvito.sports.util.FileUtil
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.util.PictureUtil
import com.solvito.sports.util.QrUtil
import com.solvito.sports.util.io2ui
import com.solvito.sports.widget.TopBar
import com.solvito.sports.widget.dp2px
import com.uber.autodispose.AutoDispose
import java.io.File
import java.util.Locale

class InviteFriendAct : NormalAct() {
    override val contentId: Int = R.layout.act_invite_friend
    override val disableRefreshView: Boolean = true
    override fun initView() {
        super.initView()
        //region 顶部
        findViewById<TopBar>(R.id.topBar)
            .title(getString(R.string.invite_friend))
        //endregion 顶部
        findViewById<ImageView>(R.id.iv_invite_slogan)
            .setImageResource(if (LanguageUtil.getCurrentLocale(this) == Locale.SIMPLIFIED_CHINESE) R.mipmap.invite_slogan_zh else R.mipmap.invite_slogan_en)
        // The subscription is disposed through scopeProvider, so a response that arrives after the
        // screen's scope ends does not touch its views.
        justService.user_info().io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<UserInfo>(this) {
                override fun onSuccess(t: BaseModel<UserInfo>) {
                    val inviteCode = t.data?.inviteCode
                    findViewById<TextView>(R.id.tv_invite_id)
                        .text = inviteCode
                    // The copy icon, the link text and tv_copy each put a value on the clipboard
                    // and show the same toast; the icon copies the invite code, and the other two
                    // copy the link.
                    findViewById<ImageView>(R.id.iv_copy)
                        .setOnClickListener {
                            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text =
                                inviteCode
                            toast(getString(R.string.copy_success))
                        }
                    val url = t.data?.inviteUrl
                    // Built once per successful response, 234 dp square converted to pixels; this
                    // same bitmap object is what the save button writes, so the file matches the
                    // code on screen.
                    val bitmap =
                        QrUtil.createQRCodeBitmap(
                            url,
                            dp2px(234).toInt(),
                            dp2px(234).toInt(),
                            "utf-8",
                            "H",
                            "1",
                            Color.BLACK,
                            Color.WHITE
                        )
                    findViewById<ImageView>(R.id.iv_invite_qr_code).setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.tv_invite_url).apply {
                        text = url
                        setOnClickListener {
                            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text =
                                url
                            toast(getString(R.string.copy_success))
                        }
                    }
                    // Taps pass through clickThrottleFirst before each one requests the storage
                    // permissions; this subscription is scoped the same way as the user info
                    // request.
                    findViewById<TextView>(R.id.tv_save)
                        .clickThrottleFirst()
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe {
                            // The save runs once the permission request emits that storage
                            // access is granted.
                            rxPermission
                                .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                .`as`(AutoDispose.autoDisposable(scopeProvider))
                                .subscribe { granted ->
                                    if (!granted) return@subscribe
                                    val time =
                                        DateTimeUtils.getCurrentDateString()
                                    // The name joins the cache directory, a separator, the prefix
                                    // sports_invite, the current date string and .jpg, so for
                                    // cache dir C and date string D the path is
                                    // C/sports_inviteD.jpg.
                                    val path =
                                        FileUtil
                                            .getDefaultCacheDir()
                                            .plus(File.separator)
                                            .plus("sports_invite")
                                            .plus("${time}")
                                            .plus(".jpg")
                                    // Any earlier file at that path is removed first, so the write
                                    // starts from an empty file.
                                    File(path).apply {
                                        if (exists()) delete()
                                    }
                                    // Quality 70 applies to the JPEG compression; a false result
                                    // skips the scan and the toast, so a failed save shows
                                    // nothing.
                                    val result = PictureUtil.saveBitmap(
                                        bitmap,
                                        70,
                                        path,
                                        Bitmap.CompressFormat.JPEG
                                    )
                                    if (result) {
                                        //文件已经保存

                                        val uri = Uri.fromFile(File(path))
                                        // The scan broadcast with the file URI asks the media
                                        // scanner to index the picture so gallery apps can list
                                        // it.
                                        sendBroadcast(
                                            Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                uri
                                            )
                                        )
                                        toast(getString(R.string.success_save_to) + "/SDCard/sports/sports_invite.jpg")
                                    }
                                }
                        }
                    findViewById<TextView>(R.id.tv_copy)
                        .setOnClickListener {
                            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text =
                                url
                            toast(getString(R.string.copy_success))
                        }
                }
            })
    }
}
