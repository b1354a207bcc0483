/*
 * Holds a failed integrity request's error code and retry hint, exposing the hint through
 * isRetryAbleErrorCode.
 */
package io.belriza.exceptions

/** A failed Play Integrity request: Play's error code (1000 for others) and whether trying again may help. */
class IntegrityException(
    val errorCode: Int,
    retryable: Boolean,
    message: String?,
    cause: Throwable?,
) : Exception(message, cause) {
    val isRetryAbleErrorCode: Boolean = retryable
}
