/*
 * Fetches an APK over OkHttp into the cache directory and hands a downloaded file to the system
 * installer. downloadFile does all its work on a new thread, so the listener is called off the
 * main thread and must switch threads itself before touching views. installApk takes the file that
 * downloadFile wrote.
 */
package com.solvito.sports.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.example.apublic.listener.ProgressListener
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

object ApkUtil {

    /**
     * Downloads [url] on a background thread to "sports.apk" in [FileUtil.getDefaultCacheDir],
     * reporting progress from that thread.
     */
    fun downloadFile(context: Context, url: String, listener: ProgressListener) {
        thread {
            try {
                // Each call builds its own OkHttpClient.
                val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!
                // OkHttp gives -1 here when the server sends no length, and that -1 is passed on
                // to the listener as the total.
                val total = body.contentLength()
                var read = 0L
                body.byteStream().use { input ->
                    File(FileUtil.getDefaultCacheDir(), "sports.apk").outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            // Progress with done=false after each chunk of up to 8192 bytes; the
                            // final call with done=true follows once the output file is closed.
                            listener.update(read, total, false)
                        }
                    }
                }
                listener.update(read, total, true)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun installApk(context: Context, file: File) {
        // The file is shared through a content URI of that FileProvider authority, and the
        // read-grant flag lets the installer open it; NEW_TASK lets a non-activity context start
        // it.
        val uri = FileProvider.getUriForFile(context, "com.solvito.sports.fileprovider", file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
