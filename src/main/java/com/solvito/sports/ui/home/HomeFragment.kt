/*
 * Drives the home screen: it shows the live step count, today's walk-prize totals and a news list,
 * and lets the user claim a step reward. Step counts arrive as sticky EventBus events into
 * currentStep. fetchData loads the statistics that set get_price_type from how many rewards were
 * already claimed today. Both paths end in checkEnable, which gates the claim button on the two
 * values together. A successful claim advances get_price_type and calls fetchData again, and
 * pull-to-refresh reruns fetchData.
 */
package com.solvito.sports.ui.home

import android.widget.Toast
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.bean.HomeStepPrice
import com.solvito.sports.data.bean.StepCounterEvent
import com.solvito.sports.data.bean.toCurrentValue
import com.solvito.sports.data.service.NewsBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.util.io2ui
import com.solvito.sports.widget.dialog.showTipDialog
import com.uber.autodispose.AutoDispose
import com.wjp.justforfun.util.setImageFromUrl
import kotlinx.android.synthetic.main.frag_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity
import org.kodein.di.Kodein
import java.util.Locale

class HomeFragment : BaseFragment() {

    override val layoutId = R.layout.frag_home
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }
    /**
     * Latest step count from StepCounterEvent; it stays 0 until the first event, and any
     * checkEnable run before then leaves the claim button disabled.
     */
    var currentStep = 0
    /**
     * Tier code sent to get_walk_prize; fetchData sets it to 100, 200 or 300 for 0, 1 or more
     * claims today, and 300 never enables the claim button.
     */
    var get_price_type = 300

    override fun initData() {
        // Registering delivers the last sticky StepCounterEvent straight away; onDestroyView
        // unregisters, and the pair must stay matched because EventBus throws when the same
        // subscriber registers twice.
        EventBus.getDefault().register(this)
        tv_how_to_get_coin.setOnClickListener {
            startActivity<HelpGetCoinAct>()
        }
        layout_add_device.setOnClickListener {
            Toast.makeText(requireActivity(), getString(R.string.un_opend), Toast.LENGTH_SHORT).show()
        }
        tv_daily_sign.setOnClickListener {
            Toast.makeText(requireActivity(), getString(R.string.un_opend), Toast.LENGTH_SHORT).show()
        }
        // Artwork is chosen by exact Locale equality; any other locale gets no image set here.
        when (LanguageUtil.getCurrentLocale(context)) {
            Locale.SIMPLIFIED_CHINESE -> {
                iv_top_data.setImageResource(R.mipmap.home_top_data_zh)
                iv_center_circle.setImageResource(R.mipmap.home_center_circle_zh)
            }
            Locale.ENGLISH -> {
                iv_top_data.setImageResource(R.mipmap.home_top_data)
                iv_center_circle.setImageResource(R.mipmap.home_center_circle)
            }
            Locale.JAPANESE -> {
                iv_top_data.setImageResource(R.mipmap.home_top_data_ja)
                iv_center_circle.setImageResource(R.mipmap.home_center_circle)
            }
            Locale.KOREAN -> {
                iv_top_data.setImageResource(R.mipmap.home_top_data_ko)
                iv_center_circle.setImageResource(R.mipmap.home_center_circle)
            }
        }

        tv_get_step_profit.setOnClickListener {
            // Disabled views get no clicks, so this request is only sent in a state checkEnable
            // allowed.
            justService.get_walk_prize(get_price_type)
                    .io2ui()
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>(context, null, false) {
                        override fun onSuccess(t: BaseModel<String>) {
                            activity?.showTipDialog(getString(R.string.get_success))
                            // Advances the tier locally so the button updates at once: 100 becomes
                            // 200, and 200 or 300 become 300; the following fetchData reloads the
                            // claim count and may overwrite it.
                            if (get_price_type == 100) {
                                get_price_type = 200
                            } else {
                                get_price_type = 300
                            }
                            checkEnable()
                            fetchData()
                        }
                    })
        }
        rv_news.adapter = newsAdapter
        refresh.setEnableLoadMore(false)
        refresh.run {
            setEnableLoadMore(false)
            // Refresh only reloads; load-more stays off and only the first news page is ever
            // requested.
            setOnRefreshListener {
                fetchData()
            }
        }
        fetchData()
    }

    /**
     * Starts two independent requests, statistics and news, whose callbacks update views in
     * whatever order they finish; only the statistics observer is handed the lambda that ends the
     * refresh indicator.
     */
    fun fetchData() {
        justService.get_walk_prize_statistics()
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<HomeStepPrice>(context, { refresh.finishRefresh() }, false) {
                    override fun onSuccess(t: BaseModel<HomeStepPrice>) {
                        // A null payload leaves the totals and the tier unchanged.
                        if (t.data != null) {
                            with(t.data!!) {
                                tv_today_sas.text = sasTodayWalkPrizeAmount.toString()
                                tv_today_cny.text = usdtTodayWalkPrizeAmount.toCurrentValue()
                                // Price type follows how many step rewards were already claimed today
                                when (todayGetTimesForSelf) {
                                    0 -> {
                                        get_price_type = 100
                                    }
                                    1 -> {
                                        get_price_type = 200
                                    }
                                    else -> {
                                        get_price_type = 300
                                    }
                                }
                                checkEnable()
                            }
                        }
                    }
                })
        // Always page 1 with 10 items; setNewData replaces the list rather than appending.
        justService.get_information(hashMapOf("page" to 1, "size" to 10))
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Page<NewsBean>>(context, null, false) {
                    override fun onSuccess(t: BaseModel<Page<NewsBean>>) {
                        newsAdapter.setNewData(t.data?.data)
                    }
                })
    }

    /**
     * Example: 5000 steps with tier 100 enables, 5000 with 200 disables, 12000 with 200 enables;
     * 10000 lies in both ranges, so tiers 100 and 200 both enable there.
     */
    fun checkEnable() {
        tv_get_step_profit.isEnabled = (currentStep in 3000..10000 && get_price_type == 100) || (currentStep >= 10000 && (get_price_type == 100 || get_price_type == 200))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both item types share one binder: convert fills the same title, subtitle and image ids
     * whatever the type, so both layouts must contain those ids.
     */
    val newsAdapter = object : BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(ArrayList()) {
        init {
            addItemType(0, R.layout.item_home_news_normal)
            addItemType(1, R.layout.item_home_news_big_pic)
        }

        override fun convert(helper: BaseViewHolder, item: NewsBean) {
            helper.setText(R.id.tv_title, item.titleOne)
                    .setText(R.id.tv_sub_title, item.contentOne)
                    .setImageFromUrl(R.id.iv_bg, item.imgUrlOne, 6)
        }
    }.apply {
        // Passes the tapped NewsBean as the "news" extra that NewsDetailAct reads back as a
        // Serializable.
        setOnItemClickListener { adapter, view, position ->
            var bean = adapter.data[position] as NewsBean
            startActivity<NewsDetailAct>("news" to bean)
        }
    }

    /**
     * Sticky, so a count posted before registration still shows; with no threadMode given it runs
     * on the posting thread, so events must be posted on the main thread for these view updates.
     */
    @Subscribe(sticky = true)
    fun onStepCounterChanged(event: StepCounterEvent) {
        tv_step.text = event.counter.toString()
        currentStep = event.counter
        checkEnable()
    }

    fun test(event: StepCounterEvent) {
    }
}
