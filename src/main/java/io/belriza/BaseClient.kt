/*
 * Submits a retried task that sends a Firebase id with the request's trigger and the three ids,
 * and returns that task's future.
 */
package io.belriza

import io.belriza.identity.RetryableTask

/** Sends a Firebase id to the server, retried on network and server errors. */
internal open class BaseClient {
    fun sendRequest(installIdTracker: InstallIdTracker, request: PublishRequest, operation: String): AsyncFuture {
        val carton = request.cartonContext
        val send = object : RetryableTask {
            override suspend fun execute(): Any? {
                // The ids are awaited inside the retried task. A failed id future therefore throws
                // into BackoffRetryingTask and is classified like a failed send.
                val ids = SentIds.await(installIdTracker.installIdFuture(), request.userIdFuture, request.advertiserIdInfoFuture)
                return carton.httpClient.sendFirebaseId(carton.logger, request.getFirebaseId(), request.trigger, ids).getOrThrow()
            }
        }
        // The request id "FirebaseId-<operation>" tags the retry metrics.
        return carton.taskExecutor.submit(
            BackoffRetryingTask(send, carton.deviceInfo, carton.logger, RetryConfig.DEFAULT.maxRetries,
                ErrorClassifier.defaultClassifier, "FirebaseId-$operation")
        )
    }
}
