package io.privonor.foundation

import unnamed.Thunk

/**
 * No-operation callback.
 * Used as the default `onBatchSubmitted` callback of [SdkMetricsManager.recordMetric].
 */
internal object NoOpCallback : Thunk {
    /**
     * Intentionally empty, so a flush started by recordMetric notifies nobody.
     */
    override fun invoke() {
    }
}
