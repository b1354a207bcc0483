/*
 * Classifiers tell BackoffRetryingTask whether to stop and how long to wait. An implementation
 * supplies shouldRetry, and the default methods derive the rest: isNonRetryable negates it, and
 * the delay override falls back to backoffDelay. A backoffDelay of 0.0 means the computed backoff
 * is kept.
 */
package io.belriza

import io.belriza.exceptions.IntegrityException
import java.io.IOException

/** Decides which failures are retried, and after how long. */
interface ErrorClassifier {
    fun shouldRetry(e: Throwable): Boolean

    fun backoffDelay(e: Throwable): Double = 0.0

    fun isNonRetryable(e: Throwable): Boolean = !shouldRetry(e)

    /** A positive value replaces the computed delay (ms). */
    fun retryDelayOverride(e: Throwable): Double = backoffDelay(e)

    fun classifier(): ErrorClassifier = this

    companion object {
        val defaultClassifier: ErrorClassifier get() = NetworkErrorPolicy.defaultPolicy

        /** For Play Integrity: an [IntegrityException] is retried when its code is retryable, others as the default. */
        fun create(): ErrorClassifier = object : ErrorClassifier {
            // An IntegrityException decides by its own code; an HttpException or any other error
            // falls through to the default classifier.
            override fun shouldRetry(e: Throwable): Boolean =
                if (e is IntegrityException) e.isRetryAbleErrorCode else defaultClassifier.shouldRetry(e)
        }
    }
}

/** A non-2xx answer from the server. */
class HttpException(val statusCode: Int) : IOException("HTTP $statusCode")

/** Server errors, timeouts (408), throttling (429) and transport failures are retried; other 4xx are not. */
object HttpErrorPolicy : ErrorClassifier {
    val defaultPolicy: ErrorClassifier get() = this

    /**
     * HttpException is an IOException, so its branch must come first. For example, 503, 408 and
     * 429 retry, 404 does not, a plain IOException retries, and any other error stops.
     */
    override fun shouldRetry(e: Throwable): Boolean = when (e) {
        is HttpException -> e.statusCode >= 500 || e.statusCode == 408 || e.statusCode == 429
        is IOException -> true
        else -> false
    }
}
