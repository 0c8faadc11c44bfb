/*
 * Hosts the trade screen: a region tab, a buy or sell tab and a coin tab above a ViewPager whose
 * single page depends on the current tab positions. Selecting a region or buy/sell tab stores that
 * position and calls setupViewPager. setupViewPager installs a new adapter, binds the coin tabs to
 * the pager again, and shows the add button only in region 1. The top bar menu and the order text
 * open other screens. The add button opens the publish screen with the current buy/sell position.
 */
package com.solvito.sports.ui.asserts.trade

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.ui.asserts.trade.adapter.TradeAdapter
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.widget.TopBar
import org.jetbrains.anko.startActivity

class TradeAct : NormalAct() {
    override val disableRefreshView: Boolean get() = true
    override val disableScrollView: Boolean get() = true
    override val contentId: Int get() {
        return R.layout.act_trade
    }

    var tab_region = 0// 0：快捷交易、1：一般交易
    /**
     * tab_buy is passed unchanged to the quick page and the publish screen; the general list turns
     * it into type 200 for position 0 and 100 otherwise.
     */
    var tab_buy = 0
    /**
     * type_coin is only written by the coin tab listener; the pager and the add button use the
     * fixed coin value 2 instead.
     */
    var type_coin = 0

    /** Its list pages hold a call and an adapter that no saved state can carry: they are made anew, not restored. */
    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(null)

    /**
     * Left empty so the superclass restores no view state, in line with onCreate passing null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.frag_assert_c2c_trade)
        findViewById<TopBar>(R.id.topBar).rightImage(R.mipmap.ic_more_right) {
            // Attaches a list popup under the bar's right icon; item positions match the when
            // below, so reordering the titles means reordering its cases.
            XPopup.Builder(this@TradeAct).atView(findViewById<TopBar>(R.id.topBar).findViewById(R.id.iv_right)).hasShadowBg(false)
                .asAttachList(arrayOf(getString(R.string.my_publish_order), getString(R.string.wallect_settting)), intArrayOf(),
                    object : OnSelectListener {
                        override fun onSelect(position: Int, text: String) {
                            when (position) {
                                0 -> startActivity<MyPublishOrderAct>()
                                1 -> startActivity<WalletAct>()
                            }
                        }
                    })
                .bindItemLayout(R.layout.custom_attach_layout_item) // 绑定item的布局
                .show()
        }
        findViewById<TabLayout>(R.id.tab_layout_region).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The position is read from the TabLayout itself rather than from the tab
                // argument.
                tab_region = findViewById<TabLayout>(R.id.tab_layout_region).selectedTabPosition
                setupViewPager()
            }
        })
        findViewById<TabLayout>(R.id.tab_layout_buy_or_sell).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab_buy = findViewById<TabLayout>(R.id.tab_layout_buy_or_sell).selectedTabPosition
                setupViewPager()
            }
        })
        findViewById<TabLayout>(R.id.tab_layout_coin).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Unlike the other two tabs, this does not rebuild the pager.
                type_coin = findViewById<TabLayout>(R.id.tab_layout_coin).selectedTabPosition
            }
        })
        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            // Coin 2 is sent whatever type_coin holds.
            startActivity<PublishOrderAct>("type_coin" to 2, "type_buy_or_sell" to tab_buy)
        }
        // The first page is built with all fields at 0, which is the quick trade region and the
        // first buy/sell position.
        setupViewPager()
        findViewById<TextView>(R.id.tv_order).setOnClickListener { startActivity<MyTradeOrderAct>() }
    }

    fun setupViewPager() {
        val tab_titles = listOf("SAS")
        // A new adapter is set on every region or buy/sell change, and getItem reads tab_region
        // and tab_buy when a page is requested.
        findViewById<ViewPager>(R.id.view_pager).adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(i: Int): Fragment {
                return if (tab_region == 0) {// 快捷交易
                    QuickTradFrag.newInstance(tab_buy, 2)
                } else {
                    // The general region lists orders with status 100, the type derived from
                    // tab_buy, and the coin name for 2.
                    BaseListFrag(
                        justService::get_legal_order,
                        hashMapOf("type" to if (tab_buy == 0) 200 else 100, "status" to 100, "currencyName" to 2.toCoinName()),
                        TradeAdapter()
                    )
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tab_titles[position]
            }

            override fun getCount(): Int {
                // tab_titles has one entry, so the pager has a single page, and the coin tabs get
                // one tab titled SAS.
                return tab_titles.size
            }
        }
        // This fills the coin tabs again from the page titles of the adapter that was just set, so
        // it must run after the adapter is assigned.
        findViewById<TabLayout>(R.id.tab_layout_coin).setupWithViewPager(findViewById(R.id.view_pager))
        // The add button is visible only for region 1 and gone for region 0.
        findViewById<FloatingActionButton>(R.id.fab_add).setVisibleOrGone(tab_region == 1)
    }

}
