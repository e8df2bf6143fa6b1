/*
 * Adds the stored session cookie to each outgoing OkHttp request as a Cookie header. The cookie is
 * read from PreferencesHelper on every call, so a newly saved session applies to the next request.
 * When the stored cookie is empty, the request is sent unchanged.
 */
package br.com.telvazo.otto.data.remote.interceptors

import br.com.telvazo.otto.data.local.PreferencesHelper
import okhttp3.Interceptor
import okhttp3.Response

class AddCookieInterceptor : Interceptor {

    private val REQUEST_HEADER_COOKIE = "Cookie"

    override fun intercept(chain: Interceptor.Chain): Response {
        val cookie = PreferencesHelper.getInstance().sessionCookie

        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        val newRequest = if (cookie.isNotEmpty())
            requestBuilder
                .addHeader(REQUEST_HEADER_COOKIE, cookie)
                .method(originalRequest.method(), originalRequest.body())
                .build()
         else originalRequest

        return chain.proceed(newRequest)
    }
}
