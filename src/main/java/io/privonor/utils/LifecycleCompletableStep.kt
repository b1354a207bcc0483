/*
 * One-shot completion signal. complete keeps the first result, notifies the queued listeners and
 * drops them. Later completions are ignored until reset. wait runs a listener at once if a result
 * exists, or queues it otherwise.
 */
package io.privonor.utils

class LifecycleCompletableStep {
    private val listeners = ArrayList<(TaskCompletionResult) -> Unit>()
    var result: TaskCompletionResult? = null
        private set

    fun complete(result: TaskCompletionResult) {
        if (isCompleted()) {
            return
        }
        this.result = result
        for (listener in listeners) {
            listener(result)
        }
        listeners.clear()
    }

    fun isCompleted() = result != null

    /**
     * Resets the step to allow it to be completed again.
     */
    fun reset(clearListeners: Boolean = true) {
        result = null
        // Keeping listeners lets waiters queued before the reset fire on the next completion.
        if (clearListeners) {
            listeners.clear()
        }
    }

    fun wait(listener: (TaskCompletionResult) -> Unit) {
        val result = result
        if (result != null) {
            listener(result)
        } else {
            listeners.add(listener)
        }
    }
}
