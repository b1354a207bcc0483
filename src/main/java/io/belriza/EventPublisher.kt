/*
 * Waits for the advertiser id, user id and install id futures, packs them with the device info and
 * version data into an event request, and sends it through the HTTP client. As a RetryableTask, it
 * reports success by returning the events it was given and failure by throwing. The install id is
 * parsed to a UUID for the request but passed to the client as the original string.
 */
package io.belriza

import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.identity.DeviceInfo
import io.belriza.identity.RetryableTask
import io.belriza.version.VersionBundle
import java.util.UUID

class EventPublisher(
    private val deviceInfo: DeviceInfo,
    private val logger: SdkLogger,
    private val events: List<Any?>,
    private val attributionParams: AttributionParams,
    private val versionBundle: VersionBundle,
    private val httpClient: HttpClient,
) : RetryableTask {

    data class AttributionParams(
        val advertiserId: AsyncFuture,
        val userIdFuture: AsyncFuture,
        val trackingId: String?,
        val trackingProvider: String,
        val installInstanceIdFunction: () -> AsyncFuture
    )

    override suspend fun execute(): Any? {
        val advertiserIdInfo = attributionParams.advertiserId.await() as AdvertiserIdInfo
        val rawAdvertiserId = advertiserIdInfo.advertiserId
        /**
         * A null user id, which UserIdLoader returns when none is stored, makes this cast throw,
         * so the whole task fails before anything is sent.
         */
        val userId = attributionParams.userIdFuture.await() as UUID
        /**
         * The function is called on every execute, so each run, including a retry, awaits a newly
         * obtained future.
         */
        val installId = attributionParams.installInstanceIdFunction().await() as String
        /**
         * Throws IllegalArgumentException when the stored install id is not in UUID form.
         */
        val installUuid = UUID.fromString(installId)

        val request = EventRequestFactory.build(
            events = events,
            deviceInfo = deviceInfo,
            ids = EventRequestFactory.Ids(
                advertiserId = rawAdvertiserId,
                trackingId = attributionParams.trackingId,
                trackingProvider = attributionParams.trackingProvider,
                userId = userId,
                installInstanceId = installUuid,
            ),
            sdkVersion = versionBundle.versionName,
            sdkBuildVersion = versionBundle.versionCode,
        )
        val result = httpClient.send(
            logger,
            request,
            rawAdvertiserId,
            userId.toString(),
            installId,
        )

        /**
         * Turns a failed Result into a thrown exception so the executor sees the failure. If the
         * Result carries no exception, an IllegalStateException is thrown instead.
         */
        if (result.isFailure) {
            val failure = result.exceptionOrNull()
                ?: IllegalStateException("Publishing events failed with unknown exception")
            throw failure
        }

        /**
         * The same events list is returned as the task result.
         */
        return events
    }
}
