/*
 * Screen for adding a payout method: bank card, WeChat, Alipay or PayPal, chosen by the integer
 * "type" extra. initView first relabels and shows or hides the shared layouts for that type, then
 * picks SMS or email verification from the stored user phone and email. It wires the send-code
 * button to a 60-second countdown and the layout_4 row to a gallery picker. onActivityResult
 * uploads the chosen image and records its URL. The submit button then validates the type's
 * required fields and posts them, with the code and verifyWay, to add_pay_way.
 */
package com.solvito.sports.ui.asserts.trade

import android.Manifest
import android.content.Intent
import android.widget.Toast
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.reactivex.clickThrottleFirst
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.util.checkInputs
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.onActivityUploadImageNoCut
import com.solvito.sports.util.selectAvatarFromGallery
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.toRequestBody
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDispose.autoDisposable
import com.wjp.justforfun.util.setImageFromUrl
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.act_add_pay_way.*
import java.util.concurrent.TimeUnit

class AddPayWayAct :NormalAct() {

   /**
    * Read from the intent in initView, defaulting to 0 (bank card); it drives both the field
    * layout and the request fields on submit.
    */
   var type = 0
   /**
    * Set only by the upload callback in onActivityResult; sent as imgUrl for types 1 and 2.
    */
   var qrImageUrl :String = ""
   /**
    * Sent with the bind request: 100 after choosing SMS, 200 after choosing email.
    */
   var verifyWay = 100

   override fun initView() {
      super.initView()
      type = intent.getIntExtra("type",0)
      when(type){
         // 银行卡
         0 ->{
            layout_2.setVisibleOrGone(true)
            layout_3.setVisibleOrGone(true)
            layout_4.setVisibleOrGone(false)
            topBar.title("绑定实名银行卡")
            tv_label_0.text = "真实姓名"
            tv_label_1.text = "银行卡号"
            tv_label_2.text = "开户银行"
            tv_label_3.text = "开户支行"
            et_0.hint = "请输入真实姓名"
            et_1.hint = "请输入银行卡号"
            et_2.hint = "请输入开户银行"
            et_3.hint = "可选填"
            tv_go.text = "绑定"
         }
         // 微信
         1 ->{
            layout_2.setVisibleOrGone(false)
            layout_3.setVisibleOrGone(false)
            layout_4.setVisibleOrGone(true)
            topBar.title("设置微信支付")
            tv_label_0.text = "微信昵称"
            tv_label_1.text = "微信账号"
            et_0.hint = "请输入真实姓名"
            et_1.hint = "请输入微信昵称"
            et_2.hint = "请输入微信账号"
            et_4.hint = "上传微信收款码"
            tv_go.text = "保存"
         }
         // 支付宝
         2 ->{
            layout_2.setVisibleOrGone(false)
            layout_3.setVisibleOrGone(false)
            layout_4.setVisibleOrGone(true)
            topBar.title("设置支付宝")
            tv_label_0.text = "真实姓名"
            tv_label_1.text = "支付宝账号"
            et_0.hint = "请输入真实姓名"
            et_1.hint = "请输入支付宝账号"
            et_2.hint = "请输入微信账号"
            et_4.hint = "上传支付宝收款码"
            tv_go.text = "保存"
         }
         // PayPal
         3 ->{
            layout_2.setVisibleOrGone(false)
            layout_3.setVisibleOrGone(false)
            layout_4.setVisibleOrGone(false)
            topBar.title("设置 PayPal")
            tv_label_0.text = "真实姓名"
            tv_label_1.text = "账号"
            et_0.hint = "请输入真实姓名"
            et_1.hint = "请输入 PayPal 账号"
            tv_go.text = "保存"
         }
      }


      //发送验证码
      //未设置电话且已经设置邮箱, 使用邮箱验证码
      val phone :String? = prefs.getString("userPhone",null)
      val email : String? = prefs.getString("userEmail",null)
      var sendObs : Observable<BaseModel<SignUpBean>>
      // Email is used only when no phone is stored and an email is. If neither is stored, the SMS
      // branch still runs with a null phone.
      if (phone == null && email != null){
         et_5.hint = "发送邮箱验证码"
         verifyWay = 200
         sendObs = justService.send_email(hashMapOf("mail" to email,"type" to 102).toRequestBody())
      }else {
         // 邮箱为空 或者 电话不为空 , 使用短信验证码
         et_5.hint = "发送短信验证码"
         verifyWay = 100
         sendObs = justService.send_sms(hashMapOf("phone" to phone,"type" to 102).toRequestBody())
      }

      // The request observable is built once above and subscribed again on each throttled click.
      tv_send_code.clickThrottleFirst().`as`(autoDisposable(scopeProvider)).subscribe {
         sendObs.io2ui().`as`(autoDisposable(scopeProvider)).subscribe(object :BaseObserver<SignUpBean>(baseAct){
            override fun onSuccess(t: BaseModel<SignUpBean>) {
               Toast.makeText(this@AddPayWayAct, R.string.success, Toast.LENGTH_SHORT).show()
               // 倒计时
               Observable.interval(0,1,TimeUnit.SECONDS)
                       .take(60)
                       .map { 60 - it }
                       .observeOn(AndroidSchedulers.mainThread()).`as`(autoDisposable(scopeProvider))
                       .subscribe(object :Observer<Long>{
                          override fun onNext(t: Long) {
                             tv_send_code.text = "$t s"
                          }

                          override fun onComplete() {
                             tv_send_code.text = getString(R.string.send_verify_code)
                             tv_send_code.isEnabled = true
                          }

                          override fun onSubscribe(d: Disposable) {
                             tv_send_code.isEnabled = false
                          }

                          override fun onError(e: Throwable) {}
                       })

            }
         })
      }



      // 从相册选择收款码
      layout_4.setOnClickListener { 	rxPermission
              .request(Manifest.permission.CAMERA,
                      Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { if (it) selectAvatarFromGallery() } }



      // 绑定
      tv_go.setOnClickListener {
         // 1 非空校验
         // 2 发起请求
         // 3 关闭界面
         val filled = when(type){
            // 绑定银行卡
            0 ->{
               // et_3 (branch) is hinted as optional, so it is not among the required fields.
               checkInputs(et_0,et_1,et_2,et_5)
            }
            // 绑定微信 ,支付宝
            1,2 ->{
               checkInputs(et_0,et_1,et_4,et_5)
            }
            // 设置 PayPal
            3 ->{
               checkInputs(et_0,et_1,et_5)
            }
            else -> true
         }
         // Nothing is sent unless every required field for this type is non-empty. An unknown type
         // skips the check.
         if (!filled) return@setOnClickListener

         val req = hashMapOf<String,Any?>()
         req["code"] = et_5.currentText()
         req["name"] = et_0.currentText()
         req["number"] = et_1.currentText()
         req["verifyWay"] = verifyWay

         // payWay per type: bank card 300, WeChat 100, Alipay 200, PayPal 400. Any other type
         // sends only code, name, number and verifyWay.
         when(type){
            // 银行卡
            0 ->{
               req["bankName"] = et_2.currentText()
               // The branch field is optional, so an empty value may be sent here.
               req["bankNameOther"] = et_3.currentText()
               req["payWay"] = 300
            }
            // 微信,支付宝
            1,2 ->{
               req["imgUrl"] = qrImageUrl
               req["payWay"] = if (type == 1) 100 else 200
            }
            // 设置 PayPal
            3 ->{
               req["payWay"] = 400
            }
         }

         justService.add_pay_way(req.toRequestBody()).io2ui().`as`(autoDisposable(scopeProvider)).subscribe(object :BaseObserver<String>(baseAct){
            override fun onSuccess(t: BaseModel<String>) {
               // The screen closes only in onSuccess; no other path here calls finish.
               finish()
            }
         })

      }

   }

   override val disableScrollView: Boolean get() = true

   override val contentId: Int get() = R.layout.act_add_pay_way

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // The callback receives the uploaded image's URL. Storing it in qrImageUrl is what makes the
      // next submit include imgUrl.
      onActivityUploadImageNoCut(justService,requestCode, resultCode, data){
         qrImageUrl = it
         iv_qr_code.setImageFromUrl(it)
         iv_qr_code.setVisibleOrGone(true)
         // Writes placeholder text into et_4 so the type 1 and 2 input check counts the QR code as
         // provided; the URL itself comes from qrImageUrl.
         et_4.setText("1")
      }
   }
}
