/*
 * Models call failures as a sealed set of exceptions, one per cause, and decides which of them to
 * retry. Because the hierarchy is sealed, a `when` over HttpError can name every case, and
 * DefaultShouldRetry sends any case it does not list to false.
 */
package io.privonor.johttp

import java.io.IOException
import java.net.SocketTimeoutException

/** Why a call failed. */
sealed class HttpError(message: String?, cause: Throwable?) : Exception(message, cause) {
    /** The server answered with a status outside 2xx. */
    class Status(val statusCode: Int, val body: String?) : HttpError("HTTP $statusCode", null)

    class Timeout(cause: SocketTimeoutException) : HttpError(cause.message, cause)

    class Network(cause: IOException) : HttpError(cause.message, cause)

    /** The answer could not be read as the call's type. */
    class Parsing(cause: Exception) : HttpError(cause.message, cause)

    class Unknown(cause: Throwable) : HttpError(cause.message, cause)
}

/** Retries timeouts, network failures and the statuses 408, 429 and 5xx. */
internal object DefaultShouldRetry : (Int, HttpError) -> Boolean {
    /**
     * For example, 503, 429 and 408 give true, while 404 and Parsing give false.
     */
    override fun invoke(attempt: Int, error: HttpError): Boolean = when (error) {
        is HttpError.Timeout, is HttpError.Network -> true
        is HttpError.Status -> error.statusCode == 408 || error.statusCode == 429 || error.statusCode >= 500
        else -> false
    }
}
