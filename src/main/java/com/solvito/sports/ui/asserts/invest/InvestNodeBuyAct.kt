/*
 * Lets the user buy into one of the invest nodes in App.config.investNodeList with USDT. initView
 * uses the "node_type" extra to pick the node, fills the title, intro and minimum-amount hint, and
 * wires the buttons. tv_go checks that an amount was typed, asks for the trade password and then
 * sends buy_static. After a success dialog it opens HasBuyListAct for the same node type and
 * closes both this screen and InvestNodeDetailAct. onResume reloads the asset page each time the
 * screen comes back, so the available USDT balance shows any deposit made in CoinBuyAct.
 */
package com.solvito.sports.ui.asserts.invest

import android.os.Bundle
import com.solvito.sports.App
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.base.ext.toast
import com.solvito.sports.data.cache.InvestNode
import com.solvito.sports.ui.asserts.CoinItem
import com.solvito.sports.data.service.CoinBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.currentText
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toRequestBody
import com.solvito.sports.widget.dialog.showPasswordDialog
import com.solvito.sports.widget.dialog.showTipDialog
import com.solvito.sports.util.ActivityManager
import com.uber.autodispose.autoDisposable
import kotlinx.android.synthetic.main.act_invest_node_buy.*
import org.jetbrains.anko.startActivity

class InvestNodeBuyAct : NormalAct() {
    override val disableRefreshView: Boolean
        get() = true
    override val disableScrollView: Boolean
        get() = true
    override val contentId: Int
        get() = R.layout.act_invest_node_buy

    override fun initView() {
        super.initView()


        // If the extra is missing this becomes 0, the first node.
        node_type = intent.getIntExtra("node_type", 0)
        // The type indexes the list directly, so a value outside its bounds throws here.
        val node = App.config.investNodeList[node_type]

        topBar.title(getString(R.string.buy_in) + getString(node.name))

        // Only type 0 gets node_introduce_0; every other type shares node_introduce_1.
        tv_node_intro.text = if (node_type == 0) getString(R.string.node_introduce_0) else getString(R.string.node_introduce_1)

        // For example, a minBuy of 100 gives a hint of "100 USDT" followed by the localized
        // suffix.
        et_number_buy.hint = "${node.minBuy} USDT ${getString(R.string.buy_min_start)}"
        tv_buy_coin.setOnClickListener {
            toast(getString(R.string.un_opend))
        }
        tv_put_coin.setOnClickListener {
            // Opens the deposit screen preset to USDT on ETHEREUM; the balance label refreshes in
            // onResume on return.
            startActivity<CoinBuyAct>("coinItem" to CoinItem("USDT", "USDT", "ETHEREUM", R.mipmap.coin_usdt))
        }

        tv_go.setOnClickListener {
            // Blank input is the only case rejected here; the raw text is sent unchanged as
            // "amount".
            if (et_number_buy.currentText().isBlank()) {

                toast(getString(R.string.please_input_buy_in_money))
                return@setOnClickListener

            }

            // The request goes out only after the dialog returns a password, trimmed of
            // surrounding spaces.
            showPasswordDialog { pwd ->

                // node type 0 is ordered as type 100, any other as type 200
                justService.buy_static(hashMapOf(
                        "type" to if(node_type==0) 100 else 200,
                        "tradePassword" to  pwd.trim(),
                        "amount" to  et_number_buy.currentText()
                ).toRequestBody())
                        .io2ui()
                        .autoDisposable(scopeProvider)
                        .subscribe(object : BaseObserver<String>(baseAct) {
                            override fun onSuccess(t: BaseModel<String>) {

                                // Navigation waits until the user dismisses the success dialog.
                                baseAct.showTipDialog(getString(R.string.success)) {

                                    startActivity<HasBuyListAct>("node_type" to node_type)
                                    // Both purchase-flow screens are closed, so pressing back from
                                    // the bought list does not land on them again.
                                    ActivityManager.getInstance().finishActivity(InvestNodeBuyAct::class.java)
                                    ActivityManager.getInstance().finishActivity(InvestNodeDetailAct::class.java)
                                }
                            }
                        })

            }
        }
    }

    /**
     * Set in initView and read later by the buy request and the success navigation.
     */
    var node_type = 0
    lateinit var node: InvestNode
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the balance is fetched again after the user comes back
        // from another screen.
        justService.get_assert(hashMapOf("page" to 0, "size" to 10)).io2ui()
                .autoDisposable(scopeProvider)
                .subscribe(object : BaseObserver<Page<CoinBean>>(baseAct) {
                    override fun onSuccess(t: BaseModel<Page<CoinBean>>) {
                        // When data is missing, the label simply keeps its previous text.
                        val coinList = t.data?.data ?: return

                        // Only the first ten assets of page 0 are searched; if USDT is not among
                        // them, the label is left unchanged.
                        val usdt = coinList.find { it.currencyName == "USDT" }
                        usdt ?: return

                        tv_usdt_available.text = usdt.amount.to4point()
                    }
                })


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
