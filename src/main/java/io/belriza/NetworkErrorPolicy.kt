/*
 * Decides whether an error should be retried. Connectivity failures anywhere in the cause chain
 * count as retryable, and all other errors are passed to HttpErrorPolicy's default policy;
 * defaultPolicy exposes one shared instance.
 */
package io.belriza

import android.system.ErrnoException
import android.system.OsConstants
import java.net.ConnectException
import java.net.UnknownHostException

class NetworkErrorPolicy : ErrorClassifier {

    companion object {
        // Walks the cause chain looking for a connectivity failure.
        @JvmStatic
        fun isRetryable(e: Throwable?): Boolean {
            if (e == null) return false
            // An errno error ends the walk here: only ENETUNREACH counts, and its causes are not
            // checked.
            if (e is ErrnoException) return e.errno == OsConstants.ENETUNREACH
            if (e is UnknownHostException) return true
            if (e is ConnectException) return true
            // The recursion stops at a null cause, so a chain with no match yields false.
            return isRetryable(e.cause)
        }

        /**
         * Only an HttpException with status 401 matches; null yields false.
         */
        fun isUnauthorized(e: Throwable?): Boolean = e is HttpException && e.statusCode == 401

        private val instance: ErrorClassifier = NetworkErrorPolicy()

        @JvmStatic
        val defaultPolicy: ErrorClassifier
            get() = instance
    }

    override fun shouldRetry(e: Throwable): Boolean {
        if (isRetryable(e)) {
            return true
        }
        return HttpErrorPolicy.defaultPolicy.shouldRetry(e)
    }

}
