/*
 * finish reports whether the timed work succeeded, and elapsedNanos gives the measured time in
 * nanoseconds.
 */
package io.privonor.monitoring

/** A running measurement that ends once, with [finish] or [cancel]. */
interface AsyncTimer {
    val elapsedNanos: Long
    val isFinished: Boolean

    fun cancel()

    fun finish(success: Boolean)
}
