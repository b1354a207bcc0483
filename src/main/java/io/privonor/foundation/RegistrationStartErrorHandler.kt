/*
 * Logs a warning tagged with the registration and passkey categories together with the error, then
 * forwards the same HttpError unchanged to the failure handler.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class RegistrationStartErrorHandler(
    private val client: PasskeyClient,
    private val onFailure: RegistrationStartFailureHandler,
) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        client.logger
            ?.warn("Registration start failed")
            ?.withTag(LogTags.REGISTRATION, LogTags.CATEGORY_PASSKEY)
            ?.withError(e)
            ?.log()
        onFailure(e)
    }
}
