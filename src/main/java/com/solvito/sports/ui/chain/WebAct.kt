/*
 * Shows a web page in a WebView, starting from the "url" extra, and uses EventBus to update the
 * screen. The chrome client posts UpdateTitleEvent when a title arrives and LoadFinishEvent when
 * progress reaches 100. The activity subscribes to both events: it sets the top bar title, hides
 * the progress bar and ends the refresh. It registers in initView and unregisters in onDestroy.
 */
package com.solvito.sports.ui.chain

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.util.setVisibleOrGone
import kotlinx.android.synthetic.main.act_web.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebAct : NormalAct() {

    /**
     * Set in initView and read in fetchData, so initView must run first.
     */
    lateinit var initUrl: String

    override val contentId: Int get() = R.layout.act_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        super.initView()
        // The activity must be registered before the chrome client posts any events, or those
        // events never reach its subscribers.
        EventBus.getDefault().register(this)
        initUrl = intent.getStringExtra("url")
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                EventBus.getDefault().post(UpdateTitleEvent(title))
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // Checks web_view.progress, not newProgress, before posting the finish event.
                if (web_view.progress == 100)
                    EventBus.getDefault().post(LoadFinishEvent())
            }
        }
        web_view.webViewClient = object : WebViewClient() {
        }
        with(web_view.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
        }
    }

    /**
     * MAIN mode makes finishRefresh run on the UI thread, whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadFinish(loadedEvent: LoadFinishEvent) {
        refresh?.finishRefresh()
    }

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // Reloads the page that is currently shown. Before any page has loaded, url is null, so it
        // falls back to initUrl.
        web_view.loadUrl(web_view.url ?: initUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onUpdateTitle(event: UpdateTitleEvent) {
        topBar.title(event.title ?: "")
        // The progress bar is hidden as soon as a title arrives, which can happen before progress
        // reaches 100.
        progress_bar?.setVisibleOrGone(false)
    }

    override val disableScrollView: Boolean get() = true
    override val disableRefreshView: Boolean get() = true
}
