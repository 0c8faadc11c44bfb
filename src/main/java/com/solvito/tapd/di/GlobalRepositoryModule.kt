package com.solvito.tapd.di

import android.content.Context
import android.content.SharedPreferences
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

/**
 * The app's preferences, the file BaseObserver.logout clears.
 */
val globalRepositoryModule = Kodein.Module("globalRepositoryModule") {
    bind<SharedPreferences>() with singleton {
        instance<Context>().getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE)
    }
}
