/*
 * Application subclass that prepares process-wide state before any screen runs. It holds two
 * dependency containers: a Kodein container built lazily from the service, HTTP-client and
 * repository modules, and a Koin container started in onCreate with appModule. onCreate then sets
 * the global SmartRefreshLayout header and footer factories, builds the shared Config from saved
 * preferences, and applies the locale. onConfigurationChanged applies the locale again. The
 * companion fields are only usable after onCreate has run, and prefs resolves through the Kodein
 * container when it is first read.
 */
package com.solvito.sports

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.multidex.MultiDex
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.data.cache.Config
import com.solvito.sports.data.cache.InvestNode
import com.solvito.sports.util.LanguageUtil
import com.solvito.tapd.di.globalRepositoryModule
import com.solvito.tapd.di.httpClientModule
import com.solvito.tapd.di.serviceModule
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.wjp.justforfun.di.appModule
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidCoreModule
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.util.Locale

class App : Application(), KodeinAware {

    /**
     * Built on first access, for example when initConfig first reads prefs. allowOverride lets the
     * three imported modules replace bindings already declared above them.
     */
    override val kodein by Kodein.lazy {
        bind<Context>() with singleton { this@App }
        import(androidCoreModule(this@App))
        import(androidXModule(this@App))
        importAll(
            serviceModule,
            httpClientModule,
            globalRepositoryModule,
            allowOverride = true
        )
    }

    /**
     * Resolved from the Kodein container on first access, not when the App is constructed.
     */
    val prefs by instance<SharedPreferences>()

    companion object {
        // Lateinit, so reading either field before onCreate assigns it throws
        // UninitializedPropertyAccessException.
        lateinit var INSTANCE: App
        lateinit var config: Config
    }

    /**
     * Secondary dex files are installed before onCreate, so the classes that onCreate loads are
     * there on devices without native multidex.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        //解决方法数超过65536问题
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the code that runs after it in onCreate can already reach the
        // instance.
        INSTANCE = this
        //启动koin依赖注入
        startKoin {
            // Android context
            androidLogger(Level.DEBUG)
            androidContext(this@App)
            // modules
            modules(appModule)
        }
        // These factories are static and apply to every SmartRefreshLayout created later, so they
        // must be set before any layout is inflated.
        initSmartRefreshLayout()

        initConfig()

        updateLang()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLang()
    }

    private fun updateLang() {
        // A null result means no locale was chosen, and English is used instead.
        val locale = LanguageUtil.getLocale(this)
        if (null != locale) {
            LanguageUtil.updateLocale(this, locale)
        } else {
            LanguageUtil.updateLocale(this, Locale.ENGLISH)
        }
    }

    private fun initConfig() {
        // Both values default to an empty string when nothing has been saved under the key.
        val token: String = prefs.getString("token", "")
        val phone: String = prefs.getString("phone", "")
        val selfCamps = emptyList<InvestNode>()
        // Two fixed nodes with ids 0 and 1, each with a string resource for its name.
        val investNodes = listOf(
            InvestNode(
                0,
                R.string.node_normal,
                "0.04%",
                "100",
                "60000",
                "0",
                "28",
                "5%",
                "1",
                "80%",
                "20%"
            ),
            InvestNode(
                1,
                R.string.node_super,
                "0.05%-0.5%",
                "600",
                "60000",
                "56",
                "84",
                "5%",
                "1",
                "80%",
                "20%"
            )
        )
        config = Config(
            token,
            phone,
            versionCode = 21,
            versionName = "1.1.1",
            investNodeList = investNodes
        )
        //获取选择的币种
        val coin = prefs.getString("coin_current", "usdt")
        // A saved coin code that is no longer in CoinCalculateBean.list falls back to the first.
        val coinCalculate: CoinCalculateBean = CoinCalculateBean.list.firstOrNull { it.codeName == coin } ?: CoinCalculateBean.list.first()
        // Stored globally for later screens to read; with no saved key the "usdt" entry is
        // searched, and if CoinCalculateBean.list is empty, first() throws NoSuchElementException.
        CoinCalculateBean.current = coinCalculate
    }

    private fun initSmartRefreshLayout() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            //全局设置主题颜色
            layout.setPrimaryColorsId(R.color.statusBg, android.R.color.white)
            ClassicsHeader(context)
        }
        //全局设置默认刷新
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer，默认是 BallPulseFooter
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }
}
