/*
 * Sends a Firebase app-instance id as a task on the carton's executor. The task waits for the
 * install id, asks AttributionPublisher to publish, then awaits the result. PendingRegistry
 * decides whether that result comes from this call's own publish future or from one already
 * registered for the same install and Firebase id.
 */
package io.belriza

import io.belriza.identity.RetryableTask

/** Sends the Firebase app-instance id for the install id (once per id, see AttributionPublisher). */
internal class FirebaseIdManager(private val attributionPublisher: AttributionPublisher) {
    data class FirebaseIdRequest(
        val userIdFuture: AsyncFuture,
        val advertiserIdInfoFuture: AsyncFuture,
        val firebaseAttributionId: String,
    )

    fun publish(installIdTracker: InstallIdTracker, request: FirebaseIdRequest, trigger: String): AsyncFuture {
        val carton = attributionPublisher.cartonContext
        return carton.taskExecutor.submit(object : RetryableTask {
            override suspend fun execute(): Any? {
                // The install id is awaited first because it keys the registry below; the task
                // waits here until the tracker's future resolves.
                val installId = installIdTracker.installIdFuture().await() as String
                val publishing = attributionPublisher.publishFirebaseId(
                    installIdTracker,
                    PublishRequest(carton, request.firebaseAttributionId, request.userIdFuture,
                        request.advertiserIdInfoFuture, trigger),
                )
                // A non-null future from the registry is awaited instead of this call's own
                // publishing future, so concurrent publishes for the same pair share one outcome.
                return (PendingRegistry.registerFirebaseFuture(installId, request.firebaseAttributionId, publishing)
                    ?: publishing).await()
            }
        })
    }
}
