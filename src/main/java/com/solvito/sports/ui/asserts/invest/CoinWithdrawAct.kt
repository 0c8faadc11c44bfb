/*
 * Withdrawal screen for one coin. It reads a CoinItem from the launching intent and shows its name
 * and available amount. The All button copies that same amount into the input field. Submitting
 * asks for a password first, then posts the amount, address, the coin's chainType and the fetched
 * tokenSymbol to normal_transfer, and toasts the server message. fetchData loads the currency list
 * and uses the entry whose name equals coinItem.currencyName for both the fee label and
 * tokenSymbol.
 */
package com.solvito.sports.ui.asserts.invest

import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.service.CurrencyBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.ui.asserts.CoinItem
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.dialog.showPasswordDialog
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.act_coin_withdraw.*

/*
* 提币
* */
class CoinWithdrawAct : NormalAct() {
    override val contentId: Int= R.layout.act_coin_withdraw


    lateinit var coinItem:CoinItem
    override fun initView() {
        super.initView()

        topBar.title(R.string.coin_withdraw)
        // A missing extra, or one of another type, makes this cast throw, since coinItem is
        // non-null.
        coinItem=intent.getSerializableExtra("coinItem") as CoinItem
        tv_name_from.text=coinItem.name
        tv_num_from.text=(coinItem.numAvailable).to4point()

        tv_from_name_1.text=coinItem.name

        // chain selection only applies to USDT
        layout_chain_name.setVisibleOrGone(coinItem.name=="USDT")

        //all
        tv_all.run {
            text=context.getString(R.string.all).let{ coinItem.name+" "+it}

            setOnClickListener {
                // Uses the same formatting as the balance label, so the field matches what the
                // screen shows.
                et_input.setText((coinItem.numAvailable).to4point())
            }
        }

        tv_go.setOnClickListener {
            // Nothing is sent until a password is entered. Amount and address are read at that
            // moment and are not checked here.
            showPasswordDialog { psd->
                justService.normal_transfer(hashMapOf(
                    "amount" to et_input.currentText(),
                    "chainType" to coinItem.chainType,
                    "tokenSymbol" to tokenSymbol,
                    "toAddress" to et_address.currentText(),
                    "tradePassword" to psd
                ).toRequestBody())
                    .io2ui()
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>(baseAct) {
                        // Only success is handled here; errors are left to BaseObserver.
                        override fun onSuccess(t: BaseModel<String>) {
                            toast(t.msg)

                        }
                    })
            }

        }
    }

    lateinit var currencyList:List<CurrencyBean>
    // Set only here; a submit before this call succeeds sends it empty.
    var tokenSymbol:String = ""
    override fun fetchData(onDataLoad:()->Unit) {
        super.fetchData(onDataLoad)

        justService
            .get_currency()
            .io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object :BaseObserver<List<CurrencyBean>>(this,onDataLoad){
                override fun onSuccess(t: BaseModel<List<CurrencyBean>>) {
                    // Null data becomes an empty list, so both lookups below find no match.
                    currencyList=t.data?: emptyList()

                    // coinItem must already be set by initView when this runs, or the lateinit
                    // access throws. With no matching currency, null is passed to to4point for the
                    // fee.
                    tv_fee.text=currencyList.firstOrNull { it.name==coinItem.currencyName }?.normalTransferFee.to4point()
                    // This repeats the lookup above and takes the first match; with no match the
                    // symbol stays empty.
                    tokenSymbol=currencyList.firstOrNull { it.name==coinItem.currencyName }?.tokenSymbol?:""
                }
            })
    }
}
