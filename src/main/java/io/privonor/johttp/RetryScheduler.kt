/*
 * Re-sends the call with the next attempt number, so attempt 2 becomes 3, and forwards the same
 * success and failure callbacks.
 */
package io.privonor.johttp

import unnamed.Thunk

internal class RetryScheduler(
    private val call: Call,
    private val attempt: Int,
    private val onSuccess: (Response) -> Unit,
    private val onFailure: (HttpError) -> Unit
) : Thunk {

    override fun invoke() {
        call.sendAttempt(
            attempt + 1,
            onSuccess,
            onFailure
        )
    }
}
