package br.com.telvazo.otto.data.remote.interceptors

import br.com.telvazo.otto.data.local.PreferencesHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Counterpart of AddCookieInterceptor: keeps the cookies the server sets so they go back in the
 * Cookie header of the next requests.
 */
class ReceivedCookieInterceptor : Interceptor {

    private val RESPONSE_HEADER_SET_COOKIE = "Set-Cookie"

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        val setCookies = response.headers(RESPONSE_HEADER_SET_COOKIE)
        if (setCookies.isNotEmpty()) {
            val preferences = PreferencesHelper.getInstance()
            preferences.sessionCookie = merge(preferences.sessionCookie, setCookies)
        }

        return response
    }

    /**
     * Only the "name=value" part of each Set-Cookie is kept (attributes such as Path or HttpOnly
     * are not sent back). A received cookie replaces the stored one of the same name, and one
     * received with an empty value is dropped. The result is a Cookie header value
     * ("a=1; b=2"), or "" when nothing is left.
     */
    private fun merge(storedCookie: String, setCookies: List<String>): String {
        val cookies = LinkedHashMap<String, String>()

        storedCookie.split(";")
            .map { it.trim() }
            .filter { it.contains("=") }
            .forEach { cookies[it.substringBefore("=").trim()] = it }

        setCookies
            .map { it.substringBefore(";").trim() }
            .filter { it.contains("=") }
            .forEach { pair ->
                val name = pair.substringBefore("=").trim()
                val value = pair.substringAfter("=").trim()
                if (value.isEmpty() || value == "\"\"") cookies.remove(name) else cookies[name] = "$name=$value"
            }

        return cookies.values.joinToString("; ")
    }
}
