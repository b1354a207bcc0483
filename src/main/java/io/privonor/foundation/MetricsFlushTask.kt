package io.privonor.foundation

import io.privonor.utils.Time
import io.privonor.utils.now
import unnamed.Thunk

/**
 * Recursive task for periodic metrics flushing.
 *
 * This task is scheduled on the executor and re-schedules itself at fixed intervals,
 * ensuring the metrics manager flushes its cache periodically. If the manager's last
 * flush time no longer matches the time this task was scheduled with, the task does
 * nothing and the scheduling chain ends.
 *
 * @property manager The SdkMetricsManager to flush metrics for
 * @property scheduledTime The timestamp when this task was scheduled
 */
internal class MetricsFlushTask(
    private val manager: SdkMetricsManager,
    private val scheduledTime: Time,
) : Thunk {

    override fun invoke() {
        // A mismatch means lastFlushTime was replaced by another chain or reset, so this task
        // stops and does not reschedule.
        if (manager.lastFlushTime == scheduledTime) {
            // Cleared during the flush, so any overlapping task cannot match it.
            manager.lastFlushTime = null
            manager.flushMetrics()

            val now = now()
            manager.lastFlushTime = now
            manager.executorScope.cpu(
                SdkMetricsManager.flushInterval,
                MetricsFlushTask(manager, now),
            )
        }
    }
}
