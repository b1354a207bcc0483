/*
 * Publishes a Firebase ID for attribution as a retryable task on the context's task executor. The
 * task first awaits the install ID, then asks FirebaseAttributionStore.saveIfNew to record the
 * Firebase ID against it in the shared attribution store. When that call returns false, it logs
 * and skips the send; otherwise it sends the request.
 */
package io.belriza

import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.log.LoggerFieldsBuilder

internal class AttributionPublisher(
    val cartonContext: CartonContext,
) : BaseClient() {

    private val store: AttributionStore = AttributionStore.instance
    private val logger: Logger = LoggerFactory.default.getLogger("attribution")

    private class FirebasePublishStep(
        private val installIdTracker: InstallIdTracker,
        private val publisher: AttributionPublisher,
        private val request: PublishRequest
    ) : RetryableTask {
        // The install ID is awaited first because the duplicate check is keyed by it; a non-String
        // result makes the cast throw ClassCastException.
        override suspend fun execute(): Any? {
            val installId = installIdTracker.installIdFuture().await() as String

            if (!FirebaseAttributionStore.instance.saveIfNew(
                    publisher.store,
                    installId,
                    request.getFirebaseId()
                )
            ) {
                publisher.logger.debug(
                    "Not publishing the same firebaseId twice",
                    LoggerFieldsBuilder().with("firebaseId", request.getFirebaseId())
                )
                // Callers get this false through the future returned by publishFirebaseId instead
                // of a send result.
                return false
            }

            // Whatever value the sendRequest future completes with becomes the task's result.
            return publisher.sendRequest(installIdTracker, request, "send").await()
        }
    }

    fun publishFirebaseId(installIdTracker: InstallIdTracker, request: PublishRequest): AsyncFuture =
        cartonContext.taskExecutor.submit(FirebasePublishStep(installIdTracker, this, request))
}
