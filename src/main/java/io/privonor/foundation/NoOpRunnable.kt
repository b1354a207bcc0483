package io.privonor.foundation

import unnamed.Thunk

/**
 * No-operation action.
 * Used as the default `onSuccess` callback of [SdkMetricsManager.flushMetrics].
 */
internal object NoOpRunnable : Thunk {
    /**
     * Intentionally empty; flushMetrics callers need not react to a successful send.
     */
    override fun invoke() {
    }
}
