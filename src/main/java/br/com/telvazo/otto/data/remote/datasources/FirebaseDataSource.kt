/*
 * Fetches the device's Firebase instance token asynchronously and then posts it to the account
 * endpoint with the Android SDK level and the device model. The service comes from createService,
 * so it has 30-second timeouts and only the interceptors passed here.
 */
package br.com.telvazo.otto.data.remote.datasources

import android.os.Build
import android.util.Log
import br.com.telvazo.otto.data.remote.ServiceGenerator
import br.com.telvazo.otto.data.remote.interceptors.AddCookieInterceptor
import br.com.telvazo.otto.data.remote.interceptors.UnauthorisedInterceptor
import br.com.telvazo.otto.data.remote.services.FirebaseService
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import com.google.firebase.iid.FirebaseInstanceId

object FirebaseDataSource {
    private val mService = ServiceGenerator.createService(FirebaseService::class.java,
        listOf(AddCookieInterceptor(), UnauthorisedInterceptor()),
        "https://api.backend.example/api/account/")

    fun registerToken() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(FirebaseDataSource::class.java.simpleName, "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result?.token
            // For SDK level 29 this yields the text Android 29.
            val osVersion = "Android " + Build.VERSION.SDK_INT
            val device = Build.MODEL

            // A null token sends nothing.
            token?.let { mService.registerToken(it, osVersion, device).singleSubscribe() }
        }
    }
}
