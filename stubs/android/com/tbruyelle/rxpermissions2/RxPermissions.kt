// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2): only the members this app calls.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.Observable

/**
 * Emits whether all permissions are granted now. Missing ones are requested from the system, but
 * the answer to that request is not awaited.
 */
class RxPermissions(private val activity: Activity) {
    fun request(vararg permissions: String): Observable<Boolean> = Observable.fromCallable {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 0)
        missing.isEmpty()
    }
}
