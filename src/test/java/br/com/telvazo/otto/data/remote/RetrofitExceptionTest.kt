/*
 * Checks how RetrofitException.from sorts failures. An HttpException becomes kind HTTP with its
 * response and a message, and other throwables become NETWORK or UNEXPECTED with no response.
 */
package br.com.telvazo.otto.data.remote

import java.io.IOException
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class RetrofitExceptionTest {

    /**
     * Builds a Retrofit error response from a code, a body and a status line, wrapped as a failed
     * call hands it over.
     */
    private fun httpError(code: Int, body: String, status: String = "Status $code") = RetrofitException.from(HttpException(
        Response.error<Any>(ResponseBody.create(MediaType.parse("application/json"), body),
            okhttp3.Response.Builder().request(Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message(status).build())))

    @Test
    fun httpErrorsCarryTheServersMessageAndCode() {
        httpError(404, """{"err":"not_found","message":"CPF não cadastrado"}""").let {
            assertEquals("CPF não cadastrado", it.message)
            assertEquals(RetrofitException.Kind.HTTP, it.kind)
            assertEquals(404, it.response.code())
        }
        // A blank message falls back to the err field. A body that is not JSON falls back to the
        // HTTP status text, as in the 502 case.
        assertEquals("wrong_password", httpError(403, """{"err":"wrong_password","message":" "}""").message)
        assertEquals("Bad Gateway", httpError(502, "<html>proxy</html>", "Bad Gateway").message)
    }

    @Test
    fun otherErrorsHaveNoResponse() {
        val network = RetrofitException.from(IOException("timeout"))
        assertEquals(RetrofitException.Kind.NETWORK, network.kind)
        assertTrue(network.message!!.startsWith("Sem conexão"))
        // Reading response when there is none throws IllegalStateException, and from returns a
        // RetrofitException unchanged.
        assertTrue(runCatching { network.response }.exceptionOrNull() is IllegalStateException)
        assertSame(network, RetrofitException.from(network))
        assertEquals(RetrofitException.Kind.UNEXPECTED, RetrofitException.from(IllegalArgumentException("x")).kind)
    }
}
