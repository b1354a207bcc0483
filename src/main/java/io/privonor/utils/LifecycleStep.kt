/*
 * Delivers a value to waiters once it is ready. The separate ready flag lets a null value count as
 * delivered. onDataReady also notifies and drops the queued listeners.
 */
package io.privonor.utils

internal class LifecycleStep<T> {
    private val listeners = ArrayList<(T) -> Unit>()

    private var value: T? = null
    private var ready = false

    fun onDataReady(data: T) {
        value = data
        ready = true
        for (l in listeners) {
            l(data)
        }
        listeners.clear()
    }

    fun wait(action: (T) -> Unit) {
        if (ready) {
            @Suppress("UNCHECKED_CAST")
            action(value as T)
        } else {
            listeners.add(action)
        }
    }
}
