/*
 * Splash screen that runs full screen, plays a GIF, then after a three second timer opens
 * MainActivity and finishes itself. The timer subscription is bound through AutoDispose to the
 * scopeProvider that BaseActivity supplies.
 */
package com.solvito.sports

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.solvito.sports.base.view.activity.BaseActivity
import com.solvito.sports.util.io2ui
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class SplashAct : BaseActivity() {

    override val layoutId get() = R.layout.act_splash

    override fun initView() {}

    override fun initData() {
        // io2ui moves the timer result to the UI thread before startActivity is called.
        Observable.timer(3000, TimeUnit.MILLISECONDS).io2ui()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                startActivity<MainActivity>()
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features and flags must be set before super.onCreate, since BaseActivity.onCreate
        // sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        val decorView: View = window.decorView
        // Sticky immersive mode hides the system bars again after the user swipes them into view.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override fun onResume() {
        super.onResume()
        // Loaded in onResume, so the GIF starts again each time the activity returns to the
        // foreground.
        Glide.with(this).asGif().load(R.mipmap.ic_splash).into(findViewById<ImageView>(R.id.iv_splash))
    }
}
