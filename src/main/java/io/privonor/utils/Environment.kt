/*
 * Debug gate. debug is hard-wired to false, so onDebug never runs its task.
 */
package io.privonor.utils

fun onDebug(task: () -> Unit) {
    if (debug) {
        task()
    }
}

val debug: Boolean
    get() = false
