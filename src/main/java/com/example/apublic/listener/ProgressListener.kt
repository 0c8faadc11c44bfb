/*
 * Callback contract for transfer progress: bytes so far, total, finished flag.
 */
package com.example.apublic.listener

interface ProgressListener {
    //包含下载进度，下载总长度，是否下载完成
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
