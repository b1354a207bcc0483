/*
 * Sends the app's custom user id in two layers. An outer task waits for the install id and records
 * the custom id against it. It then submits, at most once per install id and custom id, a retried
 * task that posts the id with the three ids. The outer future resolves with that post's result.
 */
package io.belriza

import io.belriza.identity.RetryableTask

/** Sends the app's own user id for the install id, saved for later install-id changes. */
internal class CustomIdManager(private val carton: CartonContext) {
    /**
     * Sends the custom id again through send, under the given trigger.
     */
    fun onInstallIdChanged(
        customId: String,
        userIdFuture: AsyncFuture,
        installIdTracker: InstallIdTracker,
        advertiserIdInfoFuture: AsyncFuture,
        trigger: String,
    ) {
        send(customId, userIdFuture, installIdTracker, advertiserIdInfoFuture, trigger)
    }

    /** A call for an install id and custom id already being sent gets that send's future. */
    fun send(
        customId: String,
        userIdFuture: AsyncFuture,
        installIdTracker: InstallIdTracker,
        advertiserIdInfoFuture: AsyncFuture,
        trigger: String,
    ): AsyncFuture = carton.taskExecutor.submit(object : RetryableTask {
        override suspend fun execute(): Any? {
            // The install id keys both the store and the pending registry, so it is fixed before
            // either is used.
            val installId = installIdTracker.installIdFuture().await() as String
            val store = AttributionCustomUserIdStore.getInstance()
            // The post below happens whether or not the id was new.
            store.saveIfNew(store, installId, customId)
            val post = object : RetryableTask {
                override suspend fun execute(): Any? {
                    val ids = SentIds.await(installIdTracker.installIdFuture(), userIdFuture, advertiserIdInfoFuture)
                    return carton.httpClient.sendCustomUserId(carton.logger, customId, trigger, ids).getOrThrow()
                }
            }
            // The outer task is not retried itself; retries happen only inside
            // BackoffRetryingTask. Awaiting it here passes its result or error out to the outer
            // future.
            return carton.taskExecutor.submitOnce(
                BackoffRetryingTask(post, carton.deviceInfo, carton.logger, RetryConfig.DEFAULT.maxRetries,
                    ErrorClassifier.defaultClassifier, "CustomUserId")
            ) { PendingRegistry.registerCustomUserFuture(installId, customId, it) }.await()
        }
    })
}
