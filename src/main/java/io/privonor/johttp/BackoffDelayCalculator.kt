/*
 * Computes the wait before a retry attempt. The base delay doubles with each attempt, and the
 * jittered result is returned as a Duration.
 */
package io.privonor.johttp

import io.privonor.utils.millis
import java.time.Duration
import kotlin.random.Random

// Exponential backoff capped at MAX_MS, scaled by a random factor in [0.8, 1.2).
internal object BackoffDelayCalculator : (Int) -> Duration {

    private const val BASE_MS: Long = 250L

    private const val MAX_MS: Long = 5_000L

    private const val JITTER_MIN = 0.8

    private const val JITTER_SPREAD = 0.4

    override fun invoke(attempt: Int): Duration {
        // Expects attempt to count from 1. Attempt 1 gives 250, attempt 3 gives 1000, and attempt
        // 6 would give 8000 but is capped at 5000.
        val exponentialMs = minOf(BASE_MS shl (attempt - 1), MAX_MS).toDouble()

        val jitter = (Random.Default.nextDouble() * JITTER_SPREAD + JITTER_MIN)

        // The product is truncated to whole milliseconds, so 1000 ms times 0.95 gives 950 ms.
        return (jitter * exponentialMs).toLong().millis()
    }
}
