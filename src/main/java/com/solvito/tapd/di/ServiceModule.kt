/*
 * Builds the JustService API once from the shared Retrofit, so every injection gets the same
 * instance.
 */
package com.solvito.tapd.di

import com.solvito.sports.http.service.JustService
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

val serviceModule = Kodein.Module("serviceModule") {
    bind<JustService>() with singleton { instance<Retrofit>().create(JustService::class.java) }
}
