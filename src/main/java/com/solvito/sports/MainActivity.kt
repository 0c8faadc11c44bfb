/*
 * Hosts the main screen after login. If no token is stored it sends the user to login; otherwise
 * it wires the bottom navigation, the side drawer and the top bar. A background thread caches coin
 * prices and currency minimums in SharedPreferences. The user-info request fills the drawer and
 * header, then binds and starts StepService, whose step counts are re-posted as sticky EventBus
 * events. An account change resets steps and reloads user info, and each onResume checks for a
 * newer app version and offers to download and install it.
 */
package com.solvito.sports

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.apublic.listener.ProgressListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaeger.library.StatusBarUtil
import com.solvito.sports.base.view.activity.BaseActivity
import com.solvito.sports.data.bean.AccountChangeEvent
import com.solvito.sports.data.bean.CoinCalculateBean
import com.solvito.sports.data.bean.ItemLeftNav
import com.solvito.sports.data.bean.StepCounterEvent
import com.solvito.sports.data.service.AppVersion
import com.solvito.sports.data.service.CoinPriceBean
import com.solvito.sports.data.service.CurrencyBean
import com.solvito.sports.data.service.UserInfo
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.http.service.JustService
import com.solvito.sports.step.UpdateUiCallBack
import com.solvito.sports.step.service.StepService
import com.solvito.sports.ui.login.LoginAct
import com.solvito.sports.ui.option.AboutUsAct
import com.solvito.sports.ui.option.CoinCalculateSelectAct
import com.solvito.sports.ui.option.HelpCenterAct
import com.solvito.sports.ui.option.InfoBindingAct
import com.solvito.sports.ui.option.InviteFriendAct
import com.solvito.sports.ui.option.LanguageSelectAct
import com.solvito.sports.ui.option.SafeCenterAct
import com.solvito.sports.ui.option.SystemMessageAct
import com.solvito.sports.util.ApkUtil
import com.solvito.sports.util.FileUtil
import com.solvito.sports.util.LanguageUtil
import com.solvito.sports.util.SharedPreferencesUtils
import com.solvito.sports.util.io2ui
import com.solvito.sports.util.phoneOrEmail
import com.solvito.sports.util.to4point
import com.solvito.sports.util.toLanguageName
import com.solvito.sports.util.toMail
import com.solvito.sports.util.toPhone
import com.solvito.sports.widget.TopBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.kodein.di.generic.instance

class MainActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_main

    /**
     * Kodein's `by instance()` resolves the service from the DI container the first time the
     * property is read, not when the activity is constructed.
     */
    val justService: JustService by instance()

    /**
     * Prices are cached here under the server's map keys, and currency minimums under
     * "<name>_min", for other screens to read.
     */
    val prefs: SharedPreferences by instance()

    /**
     * Holds the last whole percentage shown in the download dialog, so the percent label is only
     * rewritten when that number changes.
     */
    var mCurrDownloadProgress = 0

    override fun initView() {
        // Needed so onAccountChange receives events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // Rebuilt from string resources every time the view is set up, so the region names follow
        // the current locale.
        App.config.regionList = listOf(
            getString(R.string.reigon_0),
            getString(R.string.reigon_1),
            getString(R.string.reigon_2),
            getString(R.string.region_3),
            getString(R.string.region_4))
        // finish() does not return early, so the rest of this setup still runs for this instance
        // after the login screen is started.
        if (App.config.token.isEmpty()) {
            startActivity<LoginAct>()
            finish()
        }
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navController = findNavController(R.id.nav_host_fragment)
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.bottom_nav_view)
        bottomNavigationView.background = ColorDrawable(Color.parseColor("#7893D9"))
        val  topBar : TopBar = findViewById(R.id.topBar)
        topBar.leftImage(R.mipmap.ic_menu) {
            drawerLayout.openDrawer(Gravity.START)
        }
        topBar.centerImage(R.mipmap.ic_sports_white)
        val white = resources.getColor(R.color.white)
        val transparent = resources.getColor(R.color.transparent)
        val statusBg = resources.getColor(R.color.statusBg)

        // Colors the status bar with statusBg at zero translucency, then switches it to dark
        // status-bar icons.
        StatusBarUtil.setColor(this.baseAct, statusBg, 0)
        StatusBarUtil.setDarkMode(this)

        // This is the same TopBar view as above; here only its container background is made
        // transparent.
        var topBarContainer : TopBar = findViewById(R.id.topBar)
        topBarContainer.containerBackground(transparent)

        // Uses this class's own setup instead of NavigationUI's, so the top bar title and icons
        // change with the selected tab.
        setupWithNavController(bottomNavigationView, navController, drawerLayout)
        // sp is lateinit, so reading it before this assignment throws.
        sp = SharedPreferencesUtils(this)
        // The "stepCounter" channel is created before setupService can run, since that only
        // happens after user info loads.
        createChannel()
        // get_currency_price is subscribed without io2ui, so its onNext is not moved to the UI
        // thread; it touches only prefs and the bean list, never views.
        thread (start = true){

            justService.get_currency_price().subscribe(object : Observer<BaseModel<Map<String, CoinPriceBean>>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: BaseModel<Map<String, CoinPriceBean>>) {
                    val ratio = t.data?.entries?.find {
                        it.key == "sc_usdt".toUpperCase()
                    }?.value?.price ?: BigDecimal(1)
                    val coinCalculateBeanList = CoinCalculateBean.list;
                    // A key such as "USDT_ABC" yields coinName "ABC". The CoinCalculateBean whose
                    // upper-cased codeName equals it gets usdtRatio set to that price, or to 1
                    // when the price is null. The map is used only for this side effect, and a
                    // bean with a null codeName throws.
                    t.data?.entries?.filter { it.key.contains("USDT_") }?.map {
                        val coinName = it.key.substringAfter("USDT_")
                        coinCalculateBeanList.find {
                            it.codeName!!.toUpperCase() == coinName
                        }?.apply {
                            usdtRatio = it.value.price ?: BigDecimal("1")
                        }
                    }
                    Log.d("wolf", coinCalculateBeanList.toString())
                    // Every entry, including the USDT_ ones, is also stored under its raw key as a
                    // to4point string, with one apply per entry.
                    t.data?.run {
                        for (mutableEntry in this) {
                            prefs.edit().putString(mutableEntry.key, mutableEntry.value.price.to4point())
                                .apply()
                        }
                    }
                }

                // Failures are ignored, so values cached in prefs by an earlier successful run
                // stay in place.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {

                }

            })

            // All minimums go through one editor, so they land in a single apply; with null data
            // nothing is written.
            justService.get_currency().io2ui()
                .subscribe(object : Observer<BaseModel<List<CurrencyBean>>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: BaseModel<List<CurrencyBean>>) {
                        val editor = prefs.edit()
                        for (currencyBean in t.data ?: listOf()) {
                            editor.putString(
                                "${currencyBean.name}_min",
                                currencyBean.legalLowAmount.to4point()
                            )
                        }
                        editor.apply()

                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Stores bindService's result, so onDestroy unbinds only when a binding was actually made.
     */
    private var isBind = false
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (isBind) {
            unbindService(conn)
        }
    }
    private fun createChannel() {
        // Notification channels exist only on API 26+, so earlier versions skip this entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("stepCounter", "step counter", NotificationManager.IMPORTANCE_HIGH)
        }
    }

    private lateinit var sp : SharedPreferencesUtils

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        // Creating a channel again with the same id does not add a second channel, so calling this
        // on every initView is harmless.
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * BIND_AUTO_CREATE creates the service for the binding, and startService keeps it running
     * after the activity unbinds. This runs after each successful user-info load, including
     * reloads after an account change.
     */
    private fun setupService(){
        val service = Intent(this,StepService::class.java);
        isBind = bindService(service, conn, Context.BIND_AUTO_CREATE)
        startService(service)
    }

    /**
     * On connection, today's data is reset and the current count is posted at once. Every later
     * update is posted as a sticky event, so subscribers that register afterwards still get the
     * latest count.
     */
    var conn: ServiceConnection = object : ServiceConnection {
        // Nothing is cleaned up on disconnect; the UI callback registered below stays with the
        // service.
        override fun onServiceDisconnected(name: ComponentName) {}
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Assumes the binder returned by StepService is its StepBinder; any other binder type
            // would throw a ClassCastException here.
            val stepService = (service as StepService.StepBinder).service
            //设置初始化数据
            stepService.resetTodayData()
            EventBus.getDefault().postSticky(StepCounterEvent(stepService.stepCount))

            stepService.registerCallback(object : UpdateUiCallBack {
                override fun updateUi(stepCount: Int) {
                    EventBus.getDefault().postSticky(StepCounterEvent(stepCount))
                }
            })
        }
    }

    private fun initLeftNav(result: UserInfo) {
        // Each row's third value is the text shown on the right. The phone and email rows open
        // InfoBindingAct with type 0 or 1 only while that field is null, so tapping a bound one
        // does nothing. The version row has no action.
        val list = listOf(
            ItemLeftNav(
                R.mipmap.nav_language,
                getString(R.string.language),
                getString(LanguageUtil.getCurrentLocale(this).toLanguageName()),
                {
                    // The row's right text shows the language name of the locale currently in use.
                    startActivity<LanguageSelectAct>()
                }),
            ItemLeftNav(
                R.mipmap.nac_coin_count,
                getString(R.string.update_coin_calculate),
                getString(CoinCalculateBean.current.nameRes),
                {
                    startActivity<CoinCalculateSelectAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_safe,
                getString(R.string.password_modify),
                "",
                action = {
                    startActivity<SafeCenterAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_help,
                getString(R.string.help_center),
                "",
                action = {
                    startActivity<HelpCenterAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_invite,
                getString(R.string.invite_friend),
                "",
                action = {
                    startActivity<InviteFriendAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_phone,
                getString(R.string.phone_binding),
                if (result.phone == null) getString(R.string.not_binding) else result.phone.toPhone(),
                action = {
                    if (result.phone == null) (startActivity<InfoBindingAct>("type" to 0))
                }),
            ItemLeftNav(
                R.mipmap.nav_mail,
                getString(R.string.email_binding),
                if (result.mail == null) getString(R.string.not_binding) else result.mail.toMail(),
                action = {
                    if (result.mail == null) startActivity<InfoBindingAct>("type" to 1)
                }),
            ItemLeftNav(
                R.mipmap.nav_message,
                getString(R.string.msg_system),
                "",
                action = {
                    startActivity<SystemMessageAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_about,
                getString(R.string.about_us),
                "",
                action = {
                    startActivity<AboutUsAct>()
                }),
            ItemLeftNav(
                R.mipmap.nav_version,
                getString(R.string.version),
                App.config.versionName
            )
        )

        // A new adapter is built on every call, so reloading user info refreshes the binding
        // status shown in the drawer.
        findViewById<RecyclerView>(R.id.rv_left_nav).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = object :
                BaseQuickAdapter<ItemLeftNav, BaseViewHolder>(R.layout.item_let_nav, list) {
                override fun convert(helper: BaseViewHolder, item: ItemLeftNav) {
                    helper.setImageResource(R.id.iv_icon, item.icon)
                    helper.setText(R.id.tv_title, item.title)
                    helper.setText(R.id.tv_right_text, item.rightText)
                    // The listener is reset on each bind because rows are recycled; a null action,
                    // as on the version row, makes the tap a no-op.
                    helper.itemView.setOnClickListener {
                        item.action?.invoke()
                    }
                }
            }
        }

    }

    /**
     * The request is disposed through scopeProvider when the activity's scope ends. On success it
     * stores the id, phone and mail, fills the drawer and header, and only then starts the step
     * service. Null data does nothing, and a null id is stored as "".
     */
    fun get_user_info() {
        justService.user_info().io2ui().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<UserInfo>(this@MainActivity, null, false) {
                override fun onSuccess(t: BaseModel<UserInfo>) {
                    t.data?.let { result ->
                        val id = result.id ?: ""
                        App.config.userId = id
                        App.INSTANCE.prefs.edit().putString("userId", id).apply()
                        // putString with a null value removes the key, so an unbound phone or mail
                        // clears any value saved earlier.
                        App.INSTANCE.prefs.edit().putString("userPhone", result.phone).apply()
                        App.INSTANCE.prefs.edit().putString("userEmail", result.mail).apply()
                        initLeftNav(result)
                        findViewById<TextView>(R.id.tv_id).text = id
                        findViewById<TextView>(R.id.tv_account).text = phoneOrEmail(result.phone, result.mail)
                        // The step service is bound only once the user is known, so its counts
                        // belong to the loaded account.
                        setupService()
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChange(event: AccountChangeEvent) {
        // The step-reset broadcast goes out before the reload; get_user_info then rebinds the
        // service for the new account.
        sendBroadcast(Intent("com.solvito.reset.step"))
        get_user_info()
    }


    /**
     * Loads the user the first time; later loads are triggered only by AccountChangeEvent.
     */
    override fun initData() {
        get_user_info()
    }

    /**
     * The version is checked on every resume. A dialog appears only when the server code is
     * greater than the local one, for example 12 against 11.
     */
    override fun onResume() {
        super.onResume()

        justService.get_version().io2ui().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<AppVersion>(this, null, false) {
                override fun onSuccess(t: BaseModel<AppVersion>) {
                    // The dialog cannot be dismissed and offers only the update button; a null
                    // downloadUrl throws when that button is pressed.
                    t.data?.takeIf {
                        it.code > App.config.versionCode
                    }?.let { result ->
                        AlertDialog.Builder(this@MainActivity.baseAct)
                            .setTitle(getString(R.string.update_remind))
                            .setMessage("${getString(R.string.update_find_new_version)}${result.version}\n${result.msg}")
                            .setPositiveButton(getString(R.string.update_now)) { d, i ->
                                showDownloadDialog(result.downloadUrl!!)
                            }
                            .setCancelable(false)
                            .show()
                    }
                }

            })
    }

    /**
     * RxPermissions emits one combined result, which is true only when both storage permissions
     * are granted.
     */
    @SuppressLint("CheckResult")
    fun showDownloadDialog(downloadUrl: String) {

        RxPermissions(this).request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { granted ->
            // Without storage access the download could not be written.
            if (!granted) return@subscribe
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.dialog_download, null)
            builder.setView(view)

            val bar: ProgressBar = view.findViewById(R.id.pb_download)
            val tvPercent: TextView = view.findViewById(R.id.tv_download_per)
            val tvInstall: TextView = view.findViewById(R.id.tv_download_install)
            val listener = object : ProgressListener {
                override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                    // An unknown length (-1) shows 0% until the download is done.
                    val per = if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else if (done) 100 else 0
                    bar.progress = per
                    // Comparing with the stored value avoids posting a UI update for every chunk
                    // that leaves the whole percentage unchanged.
                    if ((mCurrDownloadProgress != per)) {
                        mCurrDownloadProgress = per
                        runOnUiThread { tvPercent.text = "${mCurrDownloadProgress}%" }
                    }
                    // The install button appears only once the download reaches 100%, including
                    // the unknown-length case where done is reported.
                    if (per >= 100) {
                        runOnUiThread {
                            tvInstall.visibility = View.VISIBLE
                        }
                    }
                }

            }

            // Installs the fixed file sports.apk from FileUtil's default cache directory, so the
            // download has to write to that same path.
            tvInstall.setOnClickListener {
                //安装
                ApkUtil.installApk(
                    this,
                    File(FileUtil.getDefaultCacheDir(), "sports.apk")
                )
            }
            // The dialog cannot be dismissed, so the user stays on it until installing.
            builder.setCancelable(false)
            builder.show()
            // The download starts after the dialog is shown, and progress reaches the views
            // through the listener above.
            ApkUtil.downloadFile(
                this,
                downloadUrl, listener
            )

        }
    }

    /**
     * Tab selection sets the top-bar title and icons and then hands navigation to NavigationUI. A
     * destination listener checks the matching menu item, so the bottom bar stays in sync when
     * navigation happens without a tab tap, for example on back.
     */
    fun setupWithNavController(
        bottomNavigationView: BottomNavigationView, navController: NavController,drawerLayout : DrawerLayout
    ) {
        val white = resources.getColor(R.color.white)
        val transparent = resources.getColor(R.color.transparent)
        val statusBg = resources.getColor(R.color.statusBg)

        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                findViewById<TopBar>(R.id.topBar).title(item.title)

                // The home tab shows the menu icon that opens the drawer, and the assets tab
                // clears the left icon. Other tabs clear the left and right icons but leave the
                // center image as it was.
                when(item.itemId){
                    R.id.nav_home -> {run{
                                        val  topBar : TopBar = findViewById(R.id.topBar)
                                        topBar.leftImage(R.mipmap.ic_menu) {
                                            drawerLayout.openDrawer(Gravity.START)
                                        }
                                        topBar.centerImage(R.mipmap.ic_sports_white)
                                        return@run
                }}
                    R.id.nav_assert -> {
                        run {
                            val topBar: TopBar = findViewById(R.id.topBar)
                            topBar.leftImage(R.color.transparent)
                            topBar.centerImage(R.mipmap.ic_sports_white)
                            return@run
                        }
                    }
                    else -> {run {
                            val topBar: TopBar = findViewById(R.id.topBar)
                            topBar.leftImage(R.color.transparent)
                            topBar.rightImage(R.color.transparent)
                        }
                        }
                }


                // The return value tells BottomNavigationView whether to mark the tab selected; it
                // is false when navigation to that item fails.
                return NavigationUI.onNavDestinationSelected(item, navController)
            }

        })

        // The weak reference keeps the listener from holding the view; once the view is collected,
        // the listener removes itself on the next destination change.
        val weakReference = WeakReference(bottomNavigationView);

        navController.addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?
            ) {
                val view = weakReference.get();
                if(view == null){
                    navController.removeOnDestinationChangedListener(this)
                    return
                }else{
                   val menu = view.menu
                   val size = menu.size();
                   // Checks every menu item whose id matches the destination or one of its parent
                   // graphs.
                   for(i in 0 until size){
                       val item = menu.getItem(i)

                       if(this@MainActivity.matchDestination(destination , item.itemId)){
                            item.isChecked =  true
                       }
                   }
                }
            }

        })
    }

    /**
     * Checks whether the given `destination` in the given [NavGraph] matches the
     * `matchingId` that comes from a [BottomNavigationView],
     * [NavigationView] or other similar navigation UI.
     *
     *
     * By default, this checks that the `destination` has the same [     ][NavDestination.getId] as the given `matchingId`.
     *
     * @param destination the currently selected destination
     * @param matchingId the id that comes from the menu or navigation UI
     */
    internal fun matchDestination(destination: NavDestination, matchingId: Int): Boolean {
        // Walks up the parent graphs until an id matches or the root is reached. For example, a
        // detail screen nested in a graph with id nav_home matches the nav_home item.
        var destination = destination
        while (destination.id != matchingId && destination.parent != null) {
            destination = destination.parent!!
        }
        // True only when some node in the parent chain has matchingId; reaching the root graph
        // with no match returns false.
        return destination.id == matchingId
    }

}
