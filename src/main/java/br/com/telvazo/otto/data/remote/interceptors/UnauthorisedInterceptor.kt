/*
 * Watches each response for HTTP 401 and posts an event to UserUnauthorizedBus, without altering
 * the response.
 */
package br.com.telvazo.otto.data.remote.interceptors

import android.os.Handler
import android.os.Looper
import br.com.telvazo.otto.data.remote.UserUnauthorizedBus
import okhttp3.Interceptor
import okhttp3.Response

class UnauthorisedInterceptor : Interceptor {

    private val UNAUTHORIZED_CODE = 401

    override fun intercept(chain: Interceptor.Chain): Response {

        val response = chain.proceed(chain.request())

        if (response.code() == UNAUTHORIZED_CODE) {
            // Posting to the main looper delivers the bus event on the main thread rather than on
            // the thread running this interceptor.
            Handler(Looper.getMainLooper()).post {
                UserUnauthorizedBus.setEvent(Object())
            }
        }

        return response
    }
}
