/*
 * Loads cached metric records from storage under a fixed key at construction and drops those older
 * than seven days. It then writes the pruned list back, so storage and memory match.
 */
package io.privonor.foundation

import io.privonor.monitoring.model.MetricRecord
import io.privonor.storage.Storage
import io.privonor.utils.days
import io.privonor.utils.now

internal class MetricsCache(val storage: Storage) {
    var records: List<MetricRecord> =
        storage.getObjectList(
            key = "sdk-metrics-cache",
            clazz = MetricRecord::class.java,
            default = emptyList()
        ).let { list ->
            // Drop cached records older than seven days.
            val sevenDaysAgo = now().minus(days(7))
            list.filter { it.timestamp >= sevenDaysAgo }
                .also {
                    // This write-back runs on every construction, even when nothing was dropped.
                    storage.setObjectList("sdk-metrics-cache", it, MetricRecord::class.java)
                }
        }
}
