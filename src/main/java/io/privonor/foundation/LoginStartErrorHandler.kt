package io.privonor.foundation

import io.privonor.johttp.HttpError

/**
 * Handler for failed login start responses.
 *
 * This class processes HTTP errors from the login start endpoint,
 * logs the failure, and forwards the error to the client callback.
 *
 * @property owner The PasskeyClient instance for logging
 * @property onFailure The error callback to invoke with the HTTP error
 */
internal class LoginStartErrorHandler(
    private val owner: PasskeyClient,
    private val onFailure: LoginStartFailureHandler,
) : (HttpError) -> Unit {

    override fun invoke(e: HttpError) {
        owner.logger?.warn("Login start failed")
            ?.withTag(LogTags.OPERATION_LOGIN, LogTags.CATEGORY_PASSKEY)
            ?.withError(e)
            ?.log()
        // The error is always forwarded, even when no logger is set and the logging chain is
        // skipped.
        this.onFailure(e)
    }
}
