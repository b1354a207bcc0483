/*
 * Fetches remote-config assignments from the server as a retrying task and saves the answer
 * through ConfigStore. Reads are served from what is stored. A fetch inside the minimum interval
 * since the last answer returns the stored assignments without a request. updateSettings changes
 * that interval for later fetches.
 */
package io.belriza.config

import io.belriza.AsyncFuture
import io.belriza.ErrorClassifier
import io.belriza.HttpClient
import io.belriza.RetryingTask
import io.belriza.SentIds
import io.belriza.TaskExecutor
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.timing.InstallTimeSource
import org.json.JSONObject

/** Fetches the install's assignments from the server and keeps them in the [ConfigStore]. */
internal class ConfigRepository(
    private val configStore: ConfigStore,
    private val taskExecutor: TaskExecutor,
    private val httpClient: HttpClient,
    private val attributionParams: BelrizaRemoteConfig.AttributionParams,
    private val installTime: InstallTimeSource,
    private val logger: Logger,
    private val retryTimeouts: List<Int>,
) {
    /**
     * The default of 0 makes every fetch go to the server.
     */
    @Volatile
    private var minimumFetchIntervalSeconds = 0L

    /** When the last fetch got its answer, in seconds; null before the first one. */
    @Volatile
    private var lastFetchSeconds: Long? = null

    /** Resolves the assignments now stored; within the minimum fetch interval no request is made. */
    fun fetch(): AsyncFuture = taskExecutor.submit(
        RetryingTask(FetchTask(), attributionParams.deviceInfo, logger, ErrorClassifier.defaultClassifier, null, retryTimeouts)
    )

    /**
     * Returns null when nothing has been stored yet.
     */
    fun getAll(): List<Assignment>? = configStore.getAssignments()?.values?.toList()

    fun getValue(key: String): String? = configStore.getAssignments()?.get(key)?.configValue

    fun updateSettings(settings: BelrizaRemoteConfigSettings) {
        minimumFetchIntervalSeconds = settings.minimumFetchIntervalSeconds
    }

    private inner class FetchTask : RetryableTask {
        override suspend fun execute(): Any? {
            val now = installTime.getCurrentTimeSeconds()
            val last = lastFetchSeconds
            // With an interval of 3600, last = 1000 and now = 2000, the gap of 1000 is under 3600,
            // so the stored assignments are returned.
            if (last != null && now - last < minimumFetchIntervalSeconds) return getAll()

            val ids = SentIds.await(
                attributionParams.installInstanceIdProvider(),
                attributionParams.userIdProvider(),
                attributionParams.advertiserIdProvider(),
            )
            val body = JSONObject()
                .put("sdkVersion", attributionParams.sdkVersion.versionName)
                .put("installedAt", installTime.queryInstalledAtSeconds() ?: installTime.getInstalledAt() ?: JSONObject.NULL)
                .put("sdkFirstInit", installTime.getSdkFirstInitSeconds())
                .put("now", now)
            // A null answer, such as when the request is switched off, returns the stored values
            // and leaves lastFetchSeconds unchanged. A failure is thrown to RetryingTask.
            val answer = httpClient.fetchRemoteConfig(logger, body, ids).getOrThrow() as JSONObject? ?: return getAll()
            // Parsing first: an answer with a broken assignment replaces nothing.
            Assignment.parseAssignments(answer)
            configStore.save(answer.toString())
            // This is set only after saving, so a failed parse or save does not start the
            // interval.
            lastFetchSeconds = now
            return getAll()
        }
    }
}
