/*
 * A suspending unit of work that returns an untyped result.
 */
package io.belriza.identity

/** One unit of SDK work, run by the TaskExecutor and wrapped by the retrying tasks. */
interface RetryableTask {
    suspend fun execute(): Any?
}
