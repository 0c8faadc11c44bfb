/*
 * Activity base that registers each instance with ActivityManager from onCreate to onDestroy. It
 * sets layoutId as the content view, then calls initView followed by initData. Before that,
 * attachBaseContext swaps in a context whose configuration carries the locale from LanguageUtil on
 * Android 8.0 and above.
 */
package com.solvito.sports.base.view.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import com.solvito.sports.util.ActivityManager
import com.solvito.sports.util.LanguageUtil
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class BaseActivity : InjectionActivity() {

    abstract val layoutId: Int

    lateinit var baseAct: Activity
    /**
     * Created in onCreate before initView, so subclasses can request permissions from initView or
     * initData.
     */
    lateinit var rxPermission: RxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstance().addActivity(this)
        rxPermission = RxPermissions(this)
        // Must come before initView, because subclasses look up their views from this layout.
        setContentView(layoutId)
        baseAct = this
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()

    override fun onDestroy() {
        ActivityManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    // 绑定语言
    private fun languageWork(context: Context): Context {
        // Below API 26, the original context is returned and no locale is applied.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateResources(context)
        } else context
    }

    // 绑定语言（8.0以上版本）
    @TargetApi(Build.VERSION_CODES.O)
    private fun updateResources(context: Context): Context {
        val resources = context.resources
        var configuration = resources.configuration
        var locale = LanguageUtil.getLocale(context)
        // A null locale leaves the context and its configuration unchanged.
        if (locale != null) {
            configuration.setLocale(locale)
            configuration.setLocales(LocaleList(locale))
            return context.createConfigurationContext(configuration)
        }
        return context
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(languageWork(newBase))
    }
}
