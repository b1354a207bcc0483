package io.belriza.identity

import io.belriza.exceptions.IntegrityException

/** One integrity-token request's outcome: a token stored before, a new token, or the error. */
data class IntegrityResult(
    val hasStoredToken: Boolean = false,
    val token: String? = null,
    val exception: IntegrityException? = null,
    val timestampMillis: Long = System.currentTimeMillis(),
)
