/*
 * Builds modal dialogs on an Activity from custom layouts. Each function inflates its layout,
 * finds its views by id, fills them through setTextOrGone so that blank strings hide their views,
 * and then shows a dialog that the back key and outside touches cannot close. The confirm button
 * dismisses the dialog before it runs the caller's callback. Cancel buttons only dismiss.
 */
package com.solvito.sports.widget.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.solvito.sports.R
import com.solvito.sports.util.currentText
import com.solvito.sports.util.setVisibleOrGone
import com.wjp.justforfun.util.setImageFromUrl

fun Activity.showTipDialog(
    title: String,
    content: String = "",
    warn: String = "",
    sureText: String = getString(R.string.sure),
    sureAction: () -> Unit = {},
) {
    val view = LayoutInflater.from(this).inflate(R.layout.custom_tip_dialog, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
    val tvContent = view.findViewById<TextView>(R.id.tv_content)
    val tvWarn = view.findViewById<TextView>(R.id.tv_warm)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    // content and warn default to "", so showTipDialog("Done") shows only the title and the
    // confirm button.
    tvTitle.setTextOrGone(title)
    tvContent.setTextOrGone(content)
    tvWarn.setTextOrGone(warn)
    tvSure.setTextOrGone(sureText)
    // With cancelling off, the confirm button is the only way to close this dialog.
    dialog.setCancelable(false)
    // The dialog is dismissed first, and sureAction runs after it has closed.
    tvSure.setOnClickListener {
        dialog.dismiss()
        sureAction()
    }
    dialog.show()
}

fun Activity.showImageTipDialog(
    title: String,
    imageUrl: String,
    sureText: String = getString(R.string.close),
    sureAction: () -> Unit = {},
) {
    val view = LayoutInflater.from(this).inflate(R.layout.custom_tip_img_dialog, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
    val ivContent = view.findViewById<ImageView>(R.id.iv_content)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    tvTitle.setTextOrGone(title)
    // The image is loaded from the URL, and an empty or blank title still hides only the title
    // view.
    ivContent.setImageFromUrl(imageUrl, 0)
    tvSure.setTextOrGone(sureText)
    dialog.setCancelable(false)
    tvSure.setOnClickListener {
        dialog.dismiss()
        sureAction()
    }
    dialog.show()
}

fun Activity.showAlertDialog(
    title: String,
    content: String = "",
    warn: String = "",
    sureText: String = getString(R.string.sure),
    sureAction: () -> Unit = {},
) {
    val view = LayoutInflater.from(this).inflate(R.layout.custom_tip_dialog_alert, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
    val tvContent = view.findViewById<TextView>(R.id.tv_content)
    val tvWarn = view.findViewById<TextView>(R.id.tv_warm)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
    tvTitle.setTextOrGone(title)
    tvContent.setTextOrGone(content)
    tvWarn.setTextOrGone(warn)
    tvSure.setTextOrGone(sureText)
    // Unlike showTipDialog, this dialog also has a cancel button, which closes it without calling
    // sureAction.
    dialog.setCancelable(false)
    tvSure.setOnClickListener {
        dialog.dismiss()
        sureAction()
    }
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}
fun Activity.showPasswordDialog(
    title: String = getString(R.string.authentication),
    hint: String = getString(R.string.please_input_your_pssword),
    warn: String = "",
    sureText: String = getString(R.string.sure),
    cancelText: String = getString(R.string.cancel),
    sureAction: (String) -> Unit = {},
) {
    val view = LayoutInflater.from(this).inflate(R.layout.custom_password_dialog_alert, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    val tvTitle = view.findViewById<TextView>(R.id.tv_title)
    val etPassword = view.findViewById<EditText>(R.id.et_password)
    val tvWarn = view.findViewById<TextView>(R.id.tv_warm)
    val tvSure = view.findViewById<TextView>(R.id.tv_sure)
    val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
    tvTitle.setTextOrGone(title)
    // The hint is assigned directly, so the password field stays visible even when the hint is
    // blank.
    etPassword.hint = hint
    tvWarn.setTextOrGone(warn)
    tvSure.setTextOrGone(sureText)
    // The cancel text is set without setTextOrGone, so the cancel button stays visible even when
    // cancelText is blank.
    tvCancel.text = cancelText
    dialog.setCancelable(false)
    tvSure.setOnClickListener {
        dialog.dismiss()
        // The field's text is read when the button is clicked and passed to sureAction after the
        // dismiss.
        sureAction(etPassword.currentText())
    }
    tvCancel.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * 设置文本，文本为空时隐藏
 */
fun TextView.setTextOrGone(text: String?) = when {
    // A null, empty or whitespace-only text such as "  " hides the view and leaves its previous
    // text in place.
    text.isNullOrBlank() -> setVisibleOrGone(false)
    else -> {
        setVisibleOrGone(true)
        // On this branch text is smart-cast to a non-null String, so the view shows it as given,
        // untrimmed.
        setText(text)
    }
}
