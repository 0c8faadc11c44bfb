/*
 * Sends a feedback report for one trade passed in the launching intent, with an optional image
 * chosen from the gallery. Tapping layout_4 asks for camera and storage permissions and, once they
 * are granted, opens the picker. The result comes back through onActivityResult, where the upload
 * helper returns a URL. That URL is stored in qrImageUrl, shown in iv_qr_code, and marked in et_4.
 * Tapping tv_go checks the inputs, posts the trade id, image URL and remark, and shows a toast on
 * success.
 */
package com.solvito.sports.ui.asserts.trade

import android.Manifest
import android.content.Intent
import android.widget.Toast
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.onActivityUploadImageNoCut
import com.solvito.sports.util.selectOnePicturesFromGallery
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.TAKE_PICTURE
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import com.wjp.justforfun.util.setImageFromUrl
import kotlinx.android.synthetic.main.act_trade_feed_back.*

class FeedbackAct : NormalAct() {
    lateinit var item: TradeBean
    // Keeps its declared value until the upload callback in onActivityResult replaces it, and is
    // sent as imgUrl either way.
    var qrImageUrl: String = ""

    override val contentId: Int
        get() = R.layout.act_trade_feed_back

    override val disableScrollView: Boolean
        get() = true

    override fun initView() {
        super.initView()
        // The launcher must put a TradeBean under "item", because this non-null cast throws if the
        // extra is absent or of another type.
        item = intent.getSerializableExtra("item") as TradeBean
        et_0.setText("\u8d85\u65f6\u672a\u653e\u5e01")
        layout_4.setOnClickListener {
            rxPermission.request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // TAKE_PICTURE is the request code that onActivityUploadImageNoCut checks in
                    // onActivityResult.
                    if (it) selectOnePicturesFromGallery(TAKE_PICTURE)
                }
        }

        tv_go.setOnClickListener {
            // et_4 gets its text only from the upload callback in onActivityResult, so the check
            // here also covers that field.
            if (checkInputs(
                    et_0,
                    et_1,
                    et_4
                )
            ) {
                // Only et_1's text goes into the body; et_0 and et_4 are checked but not sent.
                justService.feedback(
                    hashMapOf(
                        "tradeId" to item.id.toString(),
                        "imgUrl" to qrImageUrl,
                        "remark" to et_1.currentText()
                    ).toRequestBody()
                ).io2ui().`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>(baseAct) {
                        override fun onSuccess(t: BaseModel<String>) {
                            Toast.makeText(this@FeedbackAct, R.string.success, Toast.LENGTH_SHORT)
                                .show()
                        }
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The helper handles the request code and result itself, and the block runs with the URL
        // of the uploaded image.
        onActivityUploadImageNoCut(
            justService,
            requestCode,
            resultCode,
            data
        ) {
            qrImageUrl = it
            iv_qr_code.setImageFromUrl(qrImageUrl)
            iv_qr_code.setVisibleOrGone(true)
            // Fills et_4 so that the submit check sees a value once an image is uploaded.
            et_4.setText("1")
        }
    }
}
