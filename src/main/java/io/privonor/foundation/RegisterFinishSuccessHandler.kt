package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.RegisterFinishResponse

/**
 * Handler for successful registration finish responses.
 *
 * This class processes successful responses from the passkey registration finish endpoint,
 * logs the success, and forwards the result of the response to the client callback.
 *
 * @property owner The PasskeyClient instance for logging
 * @property callback The success callback to invoke with the registration result
 */
internal class RegisterFinishSuccessHandler(
    private val owner: PasskeyClient,
    private val callback: (String) -> Unit,
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        owner.logger?.trace("Successfully called registration finish")
            ?.withTag(LogTags.REGISTRATION, LogTags.CATEGORY_PASSKEY)
            ?.log()
        // The cast assumes the call was built to parse RegisterFinishResponse. Any other body type
        // throws ClassCastException here, after the trace was logged.
        callback(
            (response.body as RegisterFinishResponse).result,
        )
    }
}
