/*
 * A task's outcome: one shared success value, or a failure that may carry its error.
 */
package io.privonor.utils

sealed class TaskCompletionResult {
    object Success : TaskCompletionResult()
    data class Failure(val error: Throwable? = null) : TaskCompletionResult()
}
