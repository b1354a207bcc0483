package io.privonor.foundation

import io.privonor.johttp.HttpError

/**
 * Handler for failed registration finish responses.
 *
 * This class processes HTTP errors from the passkey registration finish endpoint,
 * logs the failure, and forwards the error to the client callback.
 *
 * @property owner The PasskeyClient instance for logging
 * @property onFailure The error callback to invoke with the HTTP error
 */
internal class RegisterFinishFailureHandler(
    private val owner: PasskeyClient,
    private val onFailure: (HttpError) -> Unit,
) : (HttpError) -> Unit {

    override fun invoke(e: HttpError) {
        // The logging chain is skipped entirely when no logger is set, but the failure is still
        // forwarded below.
        owner.logger?.warn("Registration finish failed")
            ?.withTag(LogTags.REGISTRATION, LogTags.CATEGORY_PASSKEY)
            ?.withError(e)
            ?.log()
        onFailure(e)
    }
}
