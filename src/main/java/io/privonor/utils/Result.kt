/*
 * Replaces a failure's throwable via transform. A success passes through unchanged.
 */
package io.privonor.utils

fun <T> Result<T>.mapThrowable(transform: (Throwable) -> Throwable): Result<T> =
    exceptionOrNull()
        ?.let {
            Result.failure(transform(it))
        }
        ?: this
