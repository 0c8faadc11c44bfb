/*
 * Appends a lang query parameter to every outgoing request URL, chosen from the app's current
 * locale, so the server can localize its responses.
 */
package com.solvito.sports.http.interceptor

import android.text.TextUtils
import com.solvito.sports.App
import com.solvito.sports.util.LanguageUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class LanguageInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response? {
        // Only English, Chinese, Korean and Japanese map to a code; any other language or a null
        // locale gives an empty string, and then no lang parameter is added.
        val language = when (LanguageUtil.getLocale(App.INSTANCE.applicationContext)
            ?.language) {
            Locale.ENGLISH.language -> "en"
            Locale.SIMPLIFIED_CHINESE.language -> "zh"
            Locale.KOREA.language -> "ko"
            Locale.JAPAN.language -> "ja"
            else -> ""
        }
        val oldRequest = chain?.request()
        val urlBuilder = oldRequest?.url()?.newBuilder()
        if (!TextUtils.isEmpty(language)) {
            urlBuilder?.addQueryParameter("lang", language)
        }
        val newUrl = urlBuilder?.build()
        val urlRequest = oldRequest?.newBuilder()?.url(newUrl)?.build()
        return chain?.proceed(urlRequest)
    }

}
