/*
 * Wraps a RetryableTask so that failures are retried with randomized exponential backoff. Each
 * attempt runs the task; on failure the classifier decides whether to give up. Otherwise the
 * wrapper waits, records a retry metric and a debug log, and recurses with one fewer attempt and a
 * new delay. The classifier may supply a delay that replaces the computed one.
 */
package io.belriza

import io.belriza.identity.DeviceInfo
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.log.LoggerFieldsBuilder
import kotlinx.coroutines.delay
import kotlin.math.min

class BackoffRetryingTask(
    private val task: RetryableTask,
    private val deviceInfo: DeviceInfo,
    private val logger: Logger,
    private val maxRetries: Int,
    private val errorClassifier: ErrorClassifier,
    private val requestId: String?,
) : RetryableTask{
    companion object {
        /**
         * Shared by all instances. Each retry adds 1.0 to it, tagged with the request name and the
         * network.
         */
        val retryMetric = Metric("RequestRetries")
    }

    override suspend fun execute(): Any? {
        return executeWithRetry(maxRetries, initialDelay = 500.0)
    }

    private suspend fun executeWithRetry(attempts: Int, initialDelay: Double): Any? {
        // Read before each attempt, so the metric reports the network as it was when the failed
        // attempt began.
        val network = deviceInfo.getNetwork()
        try {
            return task.execute()
        } catch (e:Throwable) {
            // attempts counts remaining retries, so the task runs at most maxRetries + 1 times;
            // the last error is rethrown unchanged.
            if (attempts <= 0 || this.errorClassifier.isNonRetryable(e)) {
                throw e
            } else {
                // The wait comes before the retry, so the first retry waits the full initial 500
                // ms.
                delay(initialDelay.toLong())

                // publish retry metric
                if (requestId != null) {
                    this.logger.publishMetric(
                        retryMetric, 1.0, LoggerFieldsBuilder()
                            .with("Request", requestId)
                            .with("Network", network.toString())
                    )
                }

                this.logger.debug(
                    "Ignoring error and trying again",
                    LoggerFieldsBuilder().with("exception", e).with("task", task::class.java.name)
                )

                // Doubles the delay, then scales it by a random factor in [0.5, 1.5), capped at 15
                // seconds: 500 ms becomes 500 to 1500 ms.
                val nextDelay = min(initialDelay * 2 * (0.5 + Math.random()), 15000.0)

                // For example, an override of 2000 ms makes the next wait exactly 2000 ms; zero or
                // a negative value keeps the backoff value.
                val delayOverride = this.errorClassifier.retryDelayOverride(e)

                // Each retry adds one stack frame, so recursion depth is bounded by maxRetries.
                return executeWithRetry(
                    attempts - 1,
                    if (delayOverride > 0.0) delayOverride else nextDelay
                )
            }

        }
    }

}
