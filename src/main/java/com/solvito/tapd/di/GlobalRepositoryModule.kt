package com.solvito.tapd.di

import android.content.Context
import android.content.SharedPreferences
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.contexted
import org.kodein.di.generic.provider

/**
 * The app's preferences, the file BaseObserver.logout clears. Bound under the same key as
 * androidCoreModule's default preferences, which it overrides.
 */
val globalRepositoryModule = Kodein.Module("globalRepositoryModule") {
    // Resolved for the Context given; every call reads the same PrefsDefault file.
    bind<SharedPreferences>(overrides = true) with contexted<Context>().provider {
        context.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE)
    }
}
