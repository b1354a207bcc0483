package io.privonor.foundation

import io.privonor.executor.JoExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of one pending credential request, shared by [ActivityPauseTracker] and the flow's invokers.
 * It is met once: the first of result, error and fallback passes and stops the request.
 */
internal class PauseState(val activityHash: Int, val executor: JoExecutor) : Condition {
    val stopped = AtomicBoolean(false)

    /** The scheduled timeout, touched only on [executor]. */
    var pendingRunnable: Runnable? = null

    fun cancelTimeout() {
        pendingRunnable = null
    }

    override fun isMet(): Boolean = stopped.compareAndSet(false, true)
}
