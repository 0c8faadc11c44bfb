/*
 * Displays one news item: initView reads the NewsBean that HomeFragment's list puts under the
 * "news" extra and fills the image, title and content views from it.
 */
package com.solvito.sports.ui.home

import android.widget.ImageView
import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.NewsBean
import com.solvito.sports.widget.TopBar
import com.wjp.justforfun.util.setImageFromUrl

class NewsDetailAct : NormalAct() {
    override val contentId: Int
        get() = R.layout.act_news_detail

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title("资讯")
        // The cast has no fallback, so callers must always supply a NewsBean under "news" or
        // startup fails here.
        var news = intent.getSerializableExtra("news") as NewsBean
        findViewById<ImageView>(R.id.iv_news).setImageFromUrl(news.imgUrlOne, 6)
        findViewById<TextView>(R.id.tv_news_title).text = news.titleOne
        findViewById<TextView>(R.id.tv_content).text = news.contentOne
    }
}
