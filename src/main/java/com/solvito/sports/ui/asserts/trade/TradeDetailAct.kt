/*
 * Shows a single legal-order trade and lets the viewer act on it. fetchData loads the trade by the
 * intent id and passes it to setupData. setupData stores it in item, picks a payment method into
 * currentPayWay, fills the status texts, countdown, amounts and action buttons, and ends with
 * setupPayWay. Rendering depends on type: 100 is the paying side, any other value the receiving
 * side. Every later refresh goes back through fetchData, so item must be set by setupData before
 * setupPayWay or any click handler reads it.
 */
package com.solvito.sports.ui.asserts.trade

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.PayWayBean
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.setupCopy
import com.solvito.sports.util.timeDiff
import com.solvito.sports.util.toCountDownFormat
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.TopBar
import com.solvito.sports.widget.dialog.showPasswordDialog
import com.uber.autodispose.autoDisposable
import com.wjp.justforfun.util.setImageFromUrl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class TradeDetailAct : NormalAct() {
    /**
     * Assigned only in setupData; reading it before the first successful load throws, since it is
     * lateinit.
     */
    lateinit var item: TradeBean
    /**
     * Trade identifier from the intent, sent by fetchData as the tradeId filter.
     */
    var id: String = ""

    /**
     * Payment method currently displayed; null means the payment sections stay hidden. Each load
     * resets it to the first entry of payWayList, and the bottom-list picker replaces it.
     */
    var currentPayWay: PayWayBean? = null

    override fun initView() {
        super.initView()

        id = intent.getStringExtra("id")
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)

        // Asks for page 0 with size 1 filtered by tradeId, so the page holds at most the one
        // matching trade; autoDisposable ties the request to scopeProvider.
        justService.get_legal_order_trade(hashMapOf("tradeId" to id, "page" to 0, "size" to 1))
            .io2ui()
            .autoDisposable(scopeProvider)
            .subscribe(object : BaseObserver<Page<TradeBean>>(baseAct, onDataLoad) {
                override fun onSuccess(t: BaseModel<Page<TradeBean>>) {
                    // An empty or null page renders nothing, and whatever was shown before stays
                    // on screen.
                    t.data?.data?.firstOrNull()?.let {
                        setupData(it)
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun refreshData() {
        // Reloads through the same path, so setupData runs again: the selected payment method
        // returns to the first one and the countdown is rebuilt.
        fetchData()
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun setupData(item: TradeBean) {
        this.item = item

        // A payment method picked earlier is dropped here on every reload.
        currentPayWay = this.item.payWayList?.firstOrNull()

        val rvStateTop = findViewById<RecyclerView>(R.id.rv_status_top)
        rvStateTop.setVisibleOrGone(false)

        // Type 100 uses the payer strings and any other type uses the payee strings. Status 100 to
        // 700 maps to suffix 0 to 6, so status 300 gives trade_status_payer_2; an unknown status
        // gives an empty title on both views.
        when (this.item.type) {
            100 -> {
                val statusTitle = when (this.item.status) {
                    100 -> getString(R.string.trade_status_payer_0)
                    200 -> getString(R.string.trade_status_payer_1)
                    300 -> getString(R.string.trade_status_payer_2)
                    400 -> getString(R.string.trade_status_payer_3)
                    500 -> getString(R.string.trade_status_payer_4)
                    600 -> getString(R.string.trade_status_payer_5)
                    700 -> getString(R.string.trade_status_payer_6)
                    else -> ""
                }
                findViewById<TextView>(R.id.tv_status).text = statusTitle
                findViewById<TopBar>(R.id.topBar).title(statusTitle)
            }
            else -> {
                val statusTitle = when (this.item.status) {
                    100 -> getString(R.string.trade_status_payee_0)
                    200 -> getString(R.string.trade_status_payee_1)
                    300 -> getString(R.string.trade_status_payee_2)
                    400 -> getString(R.string.trade_status_payee_3)
                    500 -> getString(R.string.trade_status_payee_4)
                    600 -> getString(R.string.trade_status_payee_5)
                    700 -> getString(R.string.trade_status_payee_6)
                    else -> ""
                }
                findViewById<TextView>(R.id.tv_status).text = statusTitle
                findViewById<TopBar>(R.id.topBar).title(statusTitle)
            }
        }


        // Visibility is computed again further down, where status 100 is also included.
        findViewById<TextView>(R.id.tv_status_tip).setVisibleOrGone(this@TradeDetailAct.item.status == 200)

        findViewById<TextView>(R.id.tv_count_down).run {
            if (this@TradeDetailAct.item.status == 100 || this@TradeDetailAct.item.status == 200) {
                this.setVisibleOrGone(true)
                // Measured from the server's curTime rather than the device clock; the value is
                // used as milliseconds, so dividing it by 1000 below gives whole seconds.
                val diff = timeDiff(this@TradeDetailAct.item.curTime, this@TradeDetailAct.item.endTime)
                // When the deadline has already passed, no countdown starts; the rest of the order
                // is still filled in below.
                if (diff < 0) {
                    return@run
                }
                // Cancels a countdown from a previous load so two timers never write to the same
                // view.
                countDownDispose?.let {
                    it.dispose()
                    countDownDispose = null
                }

                // Tick once per second until the deadline, then reload the order
                Observable.intervalRange(
                    0,
                    diff / 1000,
                    0,
                    1000,
                    TimeUnit.MILLISECONDS,
                    Schedulers.single()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDisposable(scopeProvider)
                    .subscribeWith(object : DisposableObserver<Long>() {
                        // Runs after the last tick so the screen picks up the status the server
                        // reports after the deadline. With a diff under 1000 the count is 0, the
                        // range completes at once and the reload happens immediately.
                        override fun onComplete() {
                            this@TradeDetailAct.refreshData()
                        }

                        // Ticks are numbered from 0 at one per second. For diff 90000 this shows
                        // 90000, then 85000 at tick 5, and 1000 at the last tick (89) before
                        // completion.
                        override fun onNext(elapsedSeconds: Long) {
                            this@run.text = toCountDownFormat(diff - elapsedSeconds * 1000)
                        }

                        override fun onError(e: Throwable) {}
                    }).also { countDownDispose = it }

            } else {
                this.setVisibleOrGone(false)
                // A countdown of an earlier load stops with the waiting status.
                countDownDispose?.dispose()
            }
        }

        // Shown for status 100 and 200. Type 100 uses a resource only at status 100 and a literal
        // otherwise; the other type does the same with its own resource.
        findViewById<TextView>(R.id.tv_status_tip).run {
            setVisibleOrGone(
                when (this@TradeDetailAct.item.status) {
                    100, 200 -> true
                    else -> false
                }
            )
            // The literals below are used as they stand, not resources.
            text = when (this@TradeDetailAct.item.type) {
                100 -> {
                    when (this@TradeDetailAct.item.status) {
                        100 -> context.getString(R.string.trade_tip_payer_0)
                        else -> "卖家将会在倒计时前付款"
                    }
                }
                else -> {
                    when (this@TradeDetailAct.item.status) {
                        100 -> context.getString(R.string.trade_tip_payee_0)
                        else -> "请在倒计时结束前完成放行"
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_order_number).text = this@TradeDetailAct.item.id
        // Order money is amount × price, formatted by to4point. A null amount makes the product
        // null and hands null to to4point.
        findViewById<TextView>(R.id.tv_order_money).text = (this@TradeDetailAct.item.amount?.multiply(this@TradeDetailAct.item.price)).to4point()
        // The quantity label embeds the trade's currencyName through the resource's format
        // placeholder.
        findViewById<TextView>(R.id.tv_order_quantity_label).text =
            getString(R.string.quantity_percent).format(this@TradeDetailAct.item.currencyName)
        findViewById<TextView>(R.id.tv_order_quantity).text = this@TradeDetailAct.item.amount.to4point()
        findViewById<TextView>(R.id.tv_order_price).text = this@TradeDetailAct.item.price.to4point()
        findViewById<TextView>(R.id.tv_order_time).text = this@TradeDetailAct.item.createdAt

        // Payer side: status 100 keeps the cancel and pay buttons, and 200 to 700 hide the bottom
        // bar. Receiving side: 200 offers release, 700 offers appeal, and 100, 300, 400, 500 and
        // 600 hide the bar.
        when (this.item.type) {
            100 -> {
                when (this@TradeDetailAct.item.status) {
                    200, 300, 400, 500, 600, 700 -> {
                        findViewById<LinearLayout>(R.id.layout_bottom).setVisibleOrGone(false)
                    }
                    100 -> {
                        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                            // On success the screen closes instead of reloading.
                            justService.cancel_order_trade(
                                hashMapOf("legalOrderTradeId" to this@TradeDetailAct.item.id.toString()).toRequestBody()
                            ).io2ui()
                                .autoDisposable(scopeProvider)
                                .subscribe(object : BaseObserver<String>(baseAct) {
                                    override fun onSuccess(t: BaseModel<String>) {
                                        finish()
                                    }
                                })
                        }
                        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
                            // The warning repeats the amount × price total followed by USDT. The
                            // entered password is sent with the trade id, and a success reloads so
                            // the new status appears.
                            showPasswordDialog(
                                warn = "${getString(R.string.pay_quantity)}${(this@TradeDetailAct.item.amount?.multiply(this@TradeDetailAct.item.price)).to4point()}USDT",
                                sureText = getString(R.string.sure_pay),
                                cancelText = getString(R.string.cancel_pay)
                            ) { psw ->
                                justService.internal_pay(
                                    hashMapOf(
                                        "tradeId" to this@TradeDetailAct.item.id.toString(),
                                        "tradePassword" to psw
                                    ).toRequestBody()
                                ).io2ui()
                                    .autoDisposable(scopeProvider)
                                    .subscribe(object : BaseObserver<String>(baseAct) {
                                        override fun onSuccess(t: BaseModel<String>) {
                                            refreshData()
                                        }

                                    })
                            }

                        }
                    }
                }

            }
            else -> {
                when (this@TradeDetailAct.item.status) {
                    100, 300, 400, 500, 600 -> {
                        findViewById<LinearLayout>(R.id.layout_bottom).setVisibleOrGone(false)
                    }
                    200 -> {
                        findViewById<TextView>(R.id.tv_cancel).setVisibleOrGone(false)
                        findViewById<TextView>(R.id.tv_sure).apply {
                            text = context.getString(R.string.to_give_up_coin)
                            setOnClickListener {
                                // Releasing needs the trade password; a success reloads so the
                                // bottom bar follows the new status.
                                showPasswordDialog { psw ->
                                    justService.confirm_receipt(
                                        hashMapOf(
                                            "legalOrderTradeId" to this@TradeDetailAct.item.id.toString(),
                                            "tradePassword" to psw
                                        ).toRequestBody()
                                    ).io2ui()
                                        .autoDisposable(scopeProvider)
                                        .subscribe(object : BaseObserver<String>(baseAct) {
                                            override fun onSuccess(t: BaseModel<String>) {
                                                refreshData()
                                            }
                                        })
                                }
                            }
                        }
                    }
                    700 -> {
                        findViewById<TextView>(R.id.tv_cancel).setVisibleOrGone(false)
                        findViewById<TextView>(R.id.tv_sure).apply {
                            text = "申述"
                            setOnClickListener {
                                // Passes the whole trade to FeedbackAct under the key "item".
                                startActivity<FeedbackAct>("item" to this@TradeDetailAct.item)
                            }
                        }
                    }
                }

            }
        }

        // Must follow the assignments of item and currentPayWay above, since setupPayWay reads
        // both.
        setupPayWay()

        // Both values become copyable after their texts have been set.
        findViewById<TextView>(R.id.tv_pay_contact).setupCopy()

        findViewById<TextView>(R.id.tv_order_number).setupCopy()

    }

    /**
     * Holds the running countdown so the next setupData can dispose it before starting another.
     */
    var countDownDispose: Disposable? = null

    @SuppressLint("SetTextI18n")
    private fun setupPayWay() {
        // Local copy so the null check below smart-casts; the property itself is a mutable var.
        val currentPayWay = this.currentPayWay

        // Shows the counterpart's phone: the seller's for type 100, the buyer's otherwise.
        findViewById<TextView>(R.id.tv_pay_contact).text = when (this@TradeDetailAct.item.type) {
            100 -> this@TradeDetailAct.item.sellUserPhone
            else -> this@TradeDetailAct.item.buyUserPhone
        }

        // Everything is hidden first so no stale method stays visible when currentPayWay is null.
        findViewById<LinearLayout>(R.id.layout_select_pay_way).setVisibleOrGone(false)
        findViewById<LinearLayout>(R.id.layout_pay_account).setVisibleOrGone(false)
        findViewById<LinearLayout>(R.id.layout_pay_username).setVisibleOrGone(false)
        findViewById<ImageView>(R.id.iv_qr_code).setVisibleOrGone(false)

        currentPayWay ?: return
        // Only the paying side (type 100) can switch payment methods.
        findViewById<LinearLayout>(R.id.layout_select_pay_way).setVisibleOrGone(this.item.type == 100)
        findViewById<LinearLayout>(R.id.layout_pay_account).setVisibleOrGone(true)
        findViewById<LinearLayout>(R.id.layout_pay_username).setVisibleOrGone(true)
        findViewById<ImageView>(R.id.iv_qr_code).apply {
            // The QR image is shown only when the method has an imgUrl.
            setVisibleOrGone(currentPayWay.imgUrl != null)
            setImageFromUrl(currentPayWay.imgUrl)
        }

        when (this.item.type) {
            100 -> {
                findViewById<TextView>(R.id.tv_pay_account_label).text = "收款人账号"
                findViewById<TextView>(R.id.tv_pay_username_label).text = "收款人姓名"

                findViewById<TextView>(R.id.tv_pay_account).text = currentPayWay.number
                findViewById<TextView>(R.id.tv_pay_username).text = currentPayWay.name

                findViewById<TextView>(R.id.tv_select_pay_way).apply {
                    text = getString(toPayName(currentPayWay.payWay))
                    // currentPayWay is non-null here and can only come from payWayList, so the
                    // list is non-null and non-empty at this point.
                    val options = this@TradeDetailAct.item.payWayList!!.map { it.payWay }
                    setOnClickListener {
                        XPopup.Builder(baseAct)
                            .asBottomList(
                                "选择付款方式",
                                options.map { getString(toPayName(it)) }.toTypedArray(),
                                options.map { toPayIcon(it) }.toIntArray()
                            ) { position, _ ->
                                this@TradeDetailAct.currentPayWay =
                                    this@TradeDetailAct.item.payWayList!![position]
                                // Re-renders the account, name and QR for the new choice and binds
                                // this click handler again.
                                setupPayWay()
                            }
                            .show()
                    }

                }
            }
            else -> {
                findViewById<TextView>(R.id.tv_pay_account_label).text = "付款人账号"
                findViewById<TextView>(R.id.tv_pay_username_label).text = "付款人姓名"

                findViewById<TextView>(R.id.tv_pay_account).text = currentPayWay.number
                findViewById<TextView>(R.id.tv_pay_username).text = currentPayWay.name
            }
        }
    }

    override val contentId: Int get() {
        return R.layout.act_trade_detail
    }

    override val disableRefreshView: Boolean get() {
        return true
    }

    override val disableScrollView: Boolean get() {
        return true
    }
}
