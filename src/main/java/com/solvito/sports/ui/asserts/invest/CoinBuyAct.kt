/*
 * Shows a deposit address for the coin passed in by intent: it reads the CoinItem, fetches the
 * address for its chain type, then draws it as a QR code and as text. The user can save the QR
 * image to the cache directory or copy the address. initView must run before fetchData, which
 * reads coinItem. setupData binds the save and copy actions only after the address arrives.
 */
package com.solvito.sports.ui.asserts.invest

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.ClipboardManager

import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.ui.asserts.CoinItem
import com.solvito.sports.util.QrUtil
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.widget.dp2px
import com.solvito.sports.widget.dialog.showTipDialog
import com.uber.autodispose.autoDisposable

import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.DateTimeUtils
import com.solvito.sports.util.FileUtil
import com.solvito.sports.util.PictureUtil

import kotlinx.android.synthetic.main.act_coin_buy.*

import java.io.File

class CoinBuyAct:NormalAct() {
    override val contentId = R.layout.act_coin_buy

    /**
     * Set in initView from the "coinItem" extra; the cast throws if that extra is missing or of
     * another type.
     */
    lateinit var coinItem: CoinItem
    /**
     * Empty until the address response arrives; a null data field also leaves it empty.
     */
    var url = ""

    override fun initView() {
        super.initView()
        topBar.title(getString(R.string.coin_buy))
        coinItem = intent.getSerializableExtra("coinItem") as CoinItem
        tv_coin_name.text = coinItem.name
        // The chain-name row shows only when the name is exactly "USDT", case-sensitive.
        layout_chain_name.setVisibleOrGone(coinItem.name == "USDT")

        iv_tip.setOnClickListener{
            showTipDialog(getString(R.string.coin_buy_tip_title),getString(R.string.coin_buy_tip_content),getString(R.string.coin_buy_tip_warn))
        }
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // The address is requested by chain type, and the subscription is disposed with the
        // screen's scope; onDataLoad goes to the observer.
        justService.get_coin_address(coinItem.chainType).io2ui().autoDisposable(scopeProvider)
            .subscribe(object: BaseObserver<String>(this,onDataLoad) {
                override fun onSuccess(t: BaseModel<String>) {
                    url = t.data?:""
                    setupData()
                }
            })
    }


    /**
     * Builds a 234dp square QR bitmap with "H" error correction and black on white, and shows it
     * with the address text.
     */
    private fun setupData() {
        val bitmap = QrUtil.createQRCodeBitmap(url, dp2px(234).toInt(), dp2px(234).toInt(),
            "utf-8", "H", "1",
            Color.BLACK, Color.WHITE
        )
        iv_qr_code.setImageBitmap(bitmap)
        tv_code_address.text = url

        // Rapid taps are throttled, so a burst of clicks starts one permission request.
        tv_save.clickThrottleFirst()
            .autoDisposable(scopeProvider)
            .subscribe{
                // Each tap on save runs a new permission request; the save below runs once they
                // are granted.
                rxPermission.request( Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .autoDisposable(scopeProvider)
                    .subscribe { granted ->
                        if (!granted) return@subscribe
                        //保存需要用到的文件路径
                        val filePathNeedCheck = "${FileUtil.getDefaultCacheDir()}${File.separator}sports_coin_code${DateTimeUtils.getCurrentDateString()}.jpg"
                        //创建文件
                        val file = File(filePathNeedCheck)
                        //若文件存在，则删除文件。以确保文件绝对被重建
                        if (file.exists()) file.delete()
                        // Writes the QR bitmap as JPEG at quality 70; the name carries the current
                        // date string.
                        val isSuccess = PictureUtil.saveBitmap(
                            bitmap,
                            70,
                            filePathNeedCheck,
                            Bitmap.CompressFormat.JPEG
                        )
                        // When the save fails, nothing is shown to the user.
                        if (isSuccess) {
                            //系统刷新相册
                            val uri = Uri.fromFile(file)
                            // The broadcast asks the media scanner to index the new file so the
                            // gallery can list it.
                            val intent2 = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                            sendBroadcast(intent2)
                            toast(getString(R.string.success_save_to) + "/SDCard/sports/sports_coin_code.jpg")
                        }
                    }
            }

        // The copy reads url at tap time, so it copies the address that was last fetched.
        tv_copy.setOnClickListener {
            //得到剪辑版管理器
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            //设置剪辑版的内容
            cmb.setText(url)
            toast(getString(R.string.copy_success))
        }
    }

}
