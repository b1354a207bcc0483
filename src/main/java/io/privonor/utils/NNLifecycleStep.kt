/*
 * Non-null variant of LifecycleStep: a stored value marks readiness. Once onDataReady has run,
 * wait calls the action immediately; before that, it queues the action.
 */
package io.privonor.utils

internal class NNLifecycleStep<T : Any> {
    private val listeners = ArrayList<(T) -> Unit>()

    private var value: T? = null

    fun onDataReady(data: T) {
        value = data
        for (l in listeners) {
            l(data)
        }
        listeners.clear()
    }

    fun wait(action: (T) -> Unit) {
        @Suppress("LocalVariableName")
        val _value = value
        if (_value != null) {
            action(_value)
        } else {
            listeners.add(action)
        }
    }
}
