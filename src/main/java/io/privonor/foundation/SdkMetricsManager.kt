package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.Request
import io.privonor.monitoring.AsyncTimer
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.dto.BatchSDKMetricRequest
import io.privonor.monitoring.dto.Label
import io.privonor.monitoring.dto.SDKMetricRequest
import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.IdGenerator
import io.privonor.utils.Time
import io.privonor.utils.minutes
import io.privonor.utils.now
import unnamed.Thunk
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manager for SDK monitoring metrics collection and transmission.
 *
 * ## Metric Recording
 * Each metric record is timestamped and stored in [MetricsCache] for later transmission.
 *
 * ## Batch Flushing Strategy
 * Metrics are sent in two scenarios:
 * 1. **Periodic flush**: Scheduled at [flushInterval] intervals
 * 2. **Batch threshold**: Immediate flush when [BATCH_SIZE] is reached
 *
 * Metrics are only sent while SDK metrics are enabled in the remote configuration.
 *
 * @property metricsStore Cache for persisting metric records
 * @property monitoringRepository Holder of the HTTP client and label data used to send metrics
 * @property appStateNotifier Notifier for app lifecycle events
 * @property executorScope Executor scope for scheduling background tasks
 * @property remoteConfigProvider Provider for remote SDK monitoring configuration
 */
internal class SdkMetricsManager(
    private val metricBuilder: MetricRecordBuilder,
    val metricsStore: MetricsCache,
    private val monitoringRepository: MetricsHttpSender,
    private val appStateNotifier: AppStateNotifier,
    val executorScope: JoExecutorScope,
    private val remoteConfigProvider: SDKMonitoringRemoteConfigProvider,
) {

    /**
     * Token of the active periodic flush chain. MetricsFlushTask only continues while this still
     * equals the time it was scheduled with.
     */
    var lastFlushTime: Time? = null

    /** Set while a batch is being sent, so later flushes wait for its outcome. */
    private val flushInFlight = AtomicBoolean(false)

    /**
     * Registered at construction, so app state changes reach this manager from the start. The
     * listener keeps a reference to this instance.
     */
    init {
        appStateNotifier.onStateChange(AppStateListener(this))
    }

    /**
     * Records a metric.
     *
     * This is the primary method for recording SDK metrics. It creates a timestamped metric
     * record with a random id and appends it to the cache. When the cache reaches
     * [BATCH_SIZE], it automatically triggers a flush.
     *
     * @param metricName Descriptor for the metric being recorded
     * @param value Numeric value of the metric (e.g., duration in milliseconds, count)
     * @param flag Boolean flag stored with the metric record.
     * @param onBatchSubmitted Invoked after a flush triggered by this call succeeded
     */
    fun recordMetric(
        metricName: MetricName,
        value: Long,
        flag: Boolean,
        onBatchSubmitted: Thunk = NoOpCallback,
    ) {
        val record = MetricRecord(IdGenerator.generateRandomId(), metricName.metric, value, flag, now())
        // The update works on a copy of the list. Storage is written before the in-memory records
        // are replaced, so the stored list is updated first.
        val records = metricsStore.records.toMutableList()
        records.add(record)
        metricsStore.storage.setObjectList("sdk-metrics-cache", records, MetricRecord::class.java)
        metricsStore.records = records

        // The threshold is inclusive, so the 100th record flushes. While metrics are disabled, the
        // cache grows past BATCH_SIZE and each later call retries the flush.
        if (metricsStore.records.size >= BATCH_SIZE) {
            flushMetrics(onBatchSubmitted)
        }
    }

    /** Starts timing [metricName]; the timer's finish records the elapsed nanoseconds once. */
    fun startTimer(metricName: MetricName): AsyncTimer = MetricTimer(metricName, metricBuilder, MetricRecordConsumer(this))

    /**
     * Flushes all cached metric records to the monitoring server.
     *
     * Does nothing if SDK metrics are disabled in the remote configuration, the cache is empty or a
     * batch is still being sent. Otherwise all cached records are sent in one batch; on success
     * they are removed from the cache.
     *
     * @param onSuccess Invoked after the batch was sent and its records were removed
     * @param onFailure Invoked if the transmission fails, receives the error details
     */
    fun flushMetrics(
        onSuccess: Thunk = NoOpRunnable,
        onFailure: (HttpFailure) -> Unit = NoOpConsumer,
    ) {
        // Returning here skips both callbacks. Neither onSuccess nor onFailure runs when metrics
        // are disabled, the cache is empty or a batch is in flight.
        if (!remoteConfigProvider.enableSDKMetrics || metricsStore.records.isEmpty()) {
            return
        }
        if (!flushInFlight.compareAndSet(false, true)) return
        // This snapshot is sent as the batch. On success only these records are removed, so those
        // recorded meanwhile stay cached.
        val normalizedRecords = metricsStore.records.toList()

        val successCallback: Thunk = {
            val remainingRecords = metricsStore.records - normalizedRecords.toSet()
            metricsStore.storage.setObjectList("sdk-metrics-cache", remainingRecords, MetricRecord::class.java)
            metricsStore.records = remainingRecords
            flushInFlight.set(false)
            onSuccess()
        }
        val errorCallback = { error: HttpFailure -> flushInFlight.set(false); onFailure(error) }

        if (normalizedRecords.isEmpty()) {
            successCallback()
            return
        }

        // Every record gets a label built from the same sdkInfo; a null SDK hash becomes an empty
        // string.
        val metricRequests = normalizedRecords.map { record ->
            val sdkInfo = monitoringRepository.labelFactory.sdkInfo
            val label = Label(
                sdkInfo.getSDKHash() ?: "",
                sdkInfo.getWrapper(),
                sdkInfo.getSDKVersion(),
                sdkInfo.getOSVersion(),
                sdkInfo.getPlatform(),
            )
            SDKMetricRequest(label, record.flag, record.metric, record.value)
        }
        val batchRequest = BatchSDKMetricRequest(metricRequests)
        val post = Request.post(
            Request.stringToUrl("/v1/sdk-monitoring/metric"),
            BatchMetricPostConfigurer(EmptyPostBuilderConfigurer, batchRequest),
        )
        // Enqueued asynchronously. The records leave the cache only when the success handler runs,
        // so a failed batch stays cached and is resent by a later flush.
        Call(monitoringRepository.http, post, EmptyResponse::class.java)
            .onSuccess(ResponseIgnoringHandler(successCallback))
            .onFailure(HttpErrorMapper(errorCallback))
            .enqueue()
    }

    companion object {
        const val BATCH_SIZE = 100
        /**
         * Five minutes between periodic flushes started by MetricsFlushTask.
         */
        val flushInterval: Time = minutes(5L)
    }
}
