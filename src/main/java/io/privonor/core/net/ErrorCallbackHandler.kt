package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * A [Function1] implementation that forwards an error to the listener
 * as a [PlaytimeResponseError].
 */
class ErrorCallbackHandler(
    private val listener: ChatbotListener,
) : (Exception) -> Unit {
    /**
     * The exception is passed through as is, with no logging here.
     */
    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }
}
