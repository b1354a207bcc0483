/*
 * Appends a finished metric to the cache, saving the list to storage before updating memory, and
 * flushes once the batch size is reached.
 */
package io.privonor.foundation

import io.privonor.monitoring.model.MetricRecord

internal class MetricRecordConsumer(private val service: SdkMetricsManager) : (MetricRecord) -> Unit {
    override fun invoke(record: MetricRecord) {
        val store = service.metricsStore
        val mutableList = store.records.toMutableList()

        mutableList.add(record)
        store.storage.setObjectList("sdk-metrics-cache", mutableList, MetricRecord::class.java)
        store.records = mutableList

        // Because the test is >=, a flush fires on every append while the count is at or above
        // BATCH_SIZE.
        if (service.metricsStore.records.size >= SdkMetricsManager.BATCH_SIZE) {
            service.flushMetrics(NoOpAction)
        }
    }
}
