package com.solvito.sports.http.interceptor

import com.solvito.sports.App
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class TokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val token = App.config.token
        // "common" endpoints are sent without the access token; only the path is matched, not the query
        val response = chain.proceed(
            if (oldRequest.url().encodedPath().contains("common").not() && token.isNotEmpty())
                oldRequest.newBuilder()
                    .url(oldRequest.url().toString()).addHeader("access_token", token).build()
            else
                oldRequest
        )
        return response
    }

}
