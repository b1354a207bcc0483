/*
 * Submits one experiment-variant report to the task executor, wrapped in a RetryingTask named
 * SendTestGroup. Each attempt awaits the install instance id, client user id and advertiser id
 * futures. It combines them with the versions, the device description and the experiment data into
 * an ExperimentVariantRequest sent through HttpClient. A failed result becomes a thrown exception,
 * so RetryingTask can decide whether to retry. The caller gets the executor's AsyncFuture for the
 * submission.
 */
package io.belriza

import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.identity.DeviceInfo
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.version.VersionBundle as ApplicationVersion
import io.belriza.version.VersionBundle as Version
import java.util.Date

class TestGroupSender(
    private val taskExecutor: TaskExecutor,
    private val deviceInfo: DeviceInfo,
    private val httpClient: HttpClient,
    private val logger: Logger
) {
    data class AttributionParams(
        val installInstanceIdFuture: AsyncFuture,
        val userIdFuture: AsyncFuture,
        val advertiserIdFuture: AsyncFuture
    )

    data class ExperimentParams(
        val experiment: String,
        val variant: String,
        val tags: List<Any?>?
    )

    fun sendTestGroup(
        attributionParams: AttributionParams,
        experimentParams: ExperimentParams,
        sdkVersion: Version,
        appVersion: ApplicationVersion,
        startedAt: Date?
    ): AsyncFuture {
        return taskExecutor.submit(
            RetryingTask(
                task = object : RetryableTask {
                    override suspend fun execute(): Any? {
                        // The casts assume each future resolves to the stated type. A mismatch
                        // throws ClassCastException, which passes through the retry classifier
                        // like any other error.
                        val installInstanceId = attributionParams.installInstanceIdFuture.await() as String
                        val request = ExperimentVariantRequest(
                            installInstanceId = installInstanceId,
                            sdkVersion = sdkVersion.getVersionName(),
                            appVersion = appVersion.getVersionName(),
                            appBuild = appVersion.getVersionCode(),
                            deviceInfo = deviceInfo.describe(),
                            experiment = experimentParams.experiment,
                            variant = experimentParams.variant,
                            tags = experimentParams.tags,
                            startedAt = startedAt
                        )

                        val result = httpClient.setExperimentVariant(
                            logger,
                            request,
                            advertisingId = (attributionParams.advertiserIdFuture.await() as AdvertiserIdInfo).advertiserId,
                            clientUserId = attributionParams.userIdFuture.await() as String,
                            installInstanceId = attributionParams.installInstanceIdFuture.await() as String
                        )
                        // A failed result that carries no exception still fails the attempt,
                        // through IllegalStateException, rather than being treated as success.
                        if (!result.isSuccess) {
                            throw result.exceptionOrNull() ?: IllegalStateException("SetExperimentVariant failed with unknown exception")
                        }
                        return null
                    }
                },
                deviceInfo = deviceInfo,
                logger = logger,
                errorClassifier = ErrorClassifier.defaultClassifier.classifier(),
                taskName = "SendTestGroup",
                retryDelaySeconds = retryDelays
            )
        )
    }

    private companion object {
        /**
         * Three entries allow up to three retries, each after 10 seconds, so there are at most
         * four request attempts.
         */
        private val retryDelays = listOf(10, 10, 10)
    }
}
