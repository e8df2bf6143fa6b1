package br.com.telvazo.otto.data.remote

import br.com.telvazo.otto.data.local.model.ErrorBodyResponse
import com.google.gson.Gson
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Every error of an API call reaches the subscribers as this exception (see
 * RxErrorHandlingCallAdapterFactory). Its message is the text to show to the user.
 *
 * [response] exists only for HTTP errors; reading it on a network or unexpected error throws
 * IllegalStateException, so callers that look at the HTTP code (`err.response.code()`) catch that
 * case as "no HTTP response".
 */
class RetrofitException private constructor(
    message: String?,
    private val httpResponse: Response<*>?,
    val kind: Kind,
    cause: Throwable?
) : RuntimeException(message, cause) {

    enum class Kind {
        /** The server answered with a non-2xx code. */
        HTTP,
        /** The request never got an answer (no connection, timeout...). */
        NETWORK,
        /** Anything else, e.g. a body that could not be converted. */
        UNEXPECTED
    }

    val response: Response<*>
        get() = httpResponse ?: throw IllegalStateException("No HTTP response for a $kind error", this)

    companion object {

        private const val NETWORK_ERROR_MESSAGE = "Sem conexão com o servidor. Verifique sua internet e tente novamente."

        /**
         * Wraps any error of a call; a RetrofitException is returned as it is.
         */
        fun from(throwable: Throwable): RetrofitException = when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> httpError(throwable.response(), throwable)
            is IOException -> RetrofitException(NETWORK_ERROR_MESSAGE, null, Kind.NETWORK, throwable)
            else -> RetrofitException(throwable.message, null, Kind.UNEXPECTED, throwable)
        }

        /**
         * The message comes from the error body ({"message": ..., "err": ...}), falling back to
         * the HTTP status message.
         */
        private fun httpError(response: Response<*>?, cause: HttpException): RetrofitException {
            val bodyMessage = response?.errorBody()?.let { body ->
                try {
                    Gson().fromJson(body.string(), ErrorBodyResponse::class.java)?.let {
                        it.message?.takeIf { msg -> msg.isNotBlank() } ?: it.err?.takeIf { err -> err.isNotBlank() }
                    }
                } catch (e: Exception) {
                    // Not JSON or not the expected shape: the HTTP message is used instead.
                    null
                }
            }
            val message = bodyMessage
                ?: response?.message()?.takeIf { it.isNotBlank() }
                ?: cause.message
            return RetrofitException(message, response, Kind.HTTP, cause)
        }
    }
}
