/*
 * Runs ReceivedCookieInterceptor and AddCookieInterceptor in a real OkHttp chain. The last
 * interceptor answers in place of a server. The test follows PreferencesHelper.sessionCookie
 * across three calls.
 */
package br.com.telvazo.otto.data.remote.interceptors

import br.com.telvazo.otto.data.local.PreferencesHelper
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session cookie kept from Set-Cookie and sent back as Cookie, in the app's order of the two. */
@RunWith(RobolectricTestRunner::class)
class CookieInterceptorsTest {

    /**
     * The request as it left AddCookieInterceptor, and the Set-Cookie values the next answer
     * carries. Each call replaces both.
     */
    private var sent: Request? = null
    private var setCookies = listOf<String>()

    // The last interceptor stands for the server: it records the request and answers the cookies.
    private val client = OkHttpClient.Builder()
        .addInterceptor(ReceivedCookieInterceptor())
        .addInterceptor(AddCookieInterceptor())
        .addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .apply { setCookies.forEach { addHeader("Set-Cookie", it) } }
                .body(ResponseBody.create(null, "{}")).build()
        }
        .build()

    private fun call(vararg answer: String) {
        setCookies = answer.toList()
        client.newCall(Request.Builder().url("http://127.0.0.1/api/x").build()).execute().close()
    }

    @Test
    fun cookiesAreStoredWithoutAttributesReplacedDroppedAndSentBack() {
        val prefs = PreferencesHelper.getInstance()
        // With nothing stored, no Cookie header goes out. The two answered cookies are kept as
        // name=value pairs joined by "; ", with their attributes dropped.
        call("otto_session=abc; Path=/; HttpOnly", "theme=dark")
        assertNull(sent!!.header("Cookie"))
        assertEquals("otto_session=abc; theme=dark", prefs.sessionCookie)

        // The request sends the earlier cookies. The answer then replaces otto_session, and theme,
        // whose value is empty, is removed.
        call("otto_session=def; Path=/", "theme=")
        assertEquals("otto_session=abc; theme=dark", sent!!.header("Cookie"))
        assertEquals("otto_session=def", prefs.sessionCookie)

        // An answer without Set-Cookie leaves the stored value as it was.
        call()
        assertEquals("otto_session=def", sent!!.header("Cookie"))
        assertEquals("otto_session=def", prefs.sessionCookie)
    }
}
