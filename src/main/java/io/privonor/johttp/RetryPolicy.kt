package io.privonor.johttp

import io.privonor.utils.Time

data class RetryPolicy(
    val maxAttempts: Int = 1,
    val shouldRetry: (Int, HttpError) -> Boolean = DefaultShouldRetry,
    val backoff: (Int) -> Time = BackoffDelayCalculator,
) {
    companion object {
        private val None: RetryPolicy = RetryPolicy(1)

        fun getNone(): RetryPolicy {
            return None
        }

        /**
         * Creates a policy with the given number of attempts and the default
         * retry check and backoff.
         */
        fun exponential(
            maxAttempts: Int
        ): RetryPolicy =
            RetryPolicy(
                maxAttempts = maxAttempts,
            )
    }
}
