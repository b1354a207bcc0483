/*
 * Wraps a RetryableTask so that failures are retried after per-attempt delays, with a debug log on
 * each retry and a retry metric when a task name is set. The attempt index selects the delay. Once
 * the index reaches the list length, or the classifier marks the error non-retryable, the original
 * throwable is rethrown.
 */
package io.belriza

import io.belriza.identity.DeviceInfo
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.log.LoggerFieldsBuilder
import kotlinx.coroutines.delay

class RetryingTask(
    private val task: RetryableTask,
    private val deviceInfo: DeviceInfo,
    private val logger: Logger,
    private val errorClassifier: ErrorClassifier,
    private val taskName: String?,
    private val retryDelaySeconds: List<Int>
) : RetryableTask {
    override suspend fun execute(): Any? {
        return executeWithRetry(0)
    }

    private suspend fun executeWithRetry(attempt: Int): Any? {
        // Network is read before the task runs, so the metric reports the state at the start of
        // the failed attempt.
        val network = deviceInfo.getNetwork()
        try {
            return task.execute()
        } catch (e: Throwable) {
            // Retry after the configured delay unless retries are exhausted or the error must not be retried.
            if (!((attempt >= retryDelaySeconds.size) || errorClassifier.isNonRetryable(e))) {
                // Attempt n waits retryDelaySeconds[n] seconds. With 10, 20 and 30 there are at
                // most three retries, four runs in all, and 60 seconds of waiting.
                val delaySeconds = retryDelaySeconds[attempt]
                delay(delaySeconds.toLong() * 1000L)

                if (taskName != null) {
                    logger.publishMetric(
                        BackoffRetryingTask.retryMetric,
                        1.0,
                        LoggerFieldsBuilder()
                            .with("Request", taskName)
                            .with("Network", network.toString())
                    )
                }

                logger.debug(
                    "Ignoring error and trying again",
                    LoggerFieldsBuilder()
                        .with("exception", e)
                        .with("task", task.javaClass.name)
                )

                return executeWithRetry(attempt + 1)
            }

            throw e
        }
    }

    companion object {
        private val DEFAULT_RETRY_DELAYS: List<Int> = listOf(10, 20, 30)

        fun getDefaultRetryDelays(): List<Int> {
            return DEFAULT_RETRY_DELAYS
        }
    }
}
