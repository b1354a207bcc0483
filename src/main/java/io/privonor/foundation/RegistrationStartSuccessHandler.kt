/*
 * Handles a successful registration start by logging a trace, building RegistrationData from the
 * typed response body and passing it to the credential-creation handler.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.RegistrationStartResponse

internal class RegistrationStartSuccessHandler(
    private val client: PasskeyClient,
    private val onSuccess: RegistrationCreateCredentialHandler,
) : (Response) -> Unit {
    override fun invoke(response: Response) {
        client.logger?.trace("Successfully called registration start")
            ?.withTag(LogTags.REGISTRATION, LogTags.CATEGORY_PASSKEY)
            ?.log()
        // The cast expects the body to be a RegistrationStartResponse; any other body type throws
        // ClassCastException here, before onSuccess runs.
        val body = response.body as RegistrationStartResponse
        val registration = RegistrationData(
            body.options.publicKey,
            body.rcUUID,
            body.registrationUUID,
            body.sessionId,
        )
        onSuccess(registration)
    }
}
