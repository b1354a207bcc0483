/*
 * Drives metric flushing from app lifecycle changes: foreground schedules a timed flush,
 * background flushes at once.
 */
package io.privonor.foundation

import io.privonor.internal.lifecycle.AppState
import io.privonor.utils.now

internal class AppStateListener(private val service: SdkMetricsManager) : (AppState) -> Unit {
    override fun invoke(state: AppState) {
        when (state) {
            AppState.FOREGROUND -> {
                val now = now()
                service.lastFlushTime = now
                service.executorScope.cpu(SdkMetricsManager.flushInterval, MetricsFlushTask(service, now))
            }
            AppState.BACKGROUND -> {
                // The stamp is cleared before the flush; foreground sets it to the same now value
                // that the scheduled task gets.
                service.lastFlushTime = null
                service.flushMetrics()
            }
            else -> {}
        }
    }
}
