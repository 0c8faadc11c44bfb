/*
 * Binds a single OkHttpClient and a single Retrofit in Kodein, and Retrofit takes that client
 * through instance(). Every request passes the token, language and error interceptors in that
 * order, so the error check sees the reply after the other two have run. The base URL is read only
 * when the Retrofit singleton is first built, so the "sports.base.url" property must be set before
 * that.
 */
package com.solvito.tapd.di

import com.google.gson.Gson
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.http.interceptor.LanguageInterceptor
import com.solvito.sports.http.interceptor.TokenInterceptor
import com.solvito.sports.http.service.JustService
import com.solvito.sports.util.ApiErrorException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

val httpClientModule = Kodein.Module("httpClientModule") {
    bind<OkHttpClient>() with singleton {
        OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            .addInterceptor(LanguageInterceptor())
            .addInterceptor(ApiErrorInterceptor())
            .build()
    }
    bind<Retrofit>() with singleton {
        Retrofit.Builder()
            // The JVM system property "sports.base.url" points the app at another server.
            .baseUrl(System.getProperty("sports.base.url", JustService.BASE_URL))
            .client(instance())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}

/**
 * Turns a JSON reply whose code is not 1 into ApiErrorException, which reaches
 * BaseObserver.onError (onCodeError or the forced logout).
 */
private class ApiErrorInterceptor : Interceptor {
    /**
     * One Gson instance is reused for every reply the interceptor parses.
     */
    private val gson = Gson()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The subtype test matches "application/json" with or without a charset; any other reply,
        // and one with no body, passes through unchecked.
        if (response.body()?.contentType()?.subtype() == "json") {
            // peekBody reads a copy, so the response body stays unread for the Gson converter that
            // runs later.
            val reply = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), BaseModel::class.java)
            if (reply.code != 1) throw ApiErrorException(reply.code, reply.msg)
        }
        return response
    }
}
