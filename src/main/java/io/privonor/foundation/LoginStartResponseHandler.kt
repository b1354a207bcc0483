package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.LoginStartResponse

/**
 * Handler for successful login start responses.
 *
 * This class processes successful responses from the login start endpoint,
 * logs the success, and passes the authentication data from the response
 * to the client callback.
 *
 * @property owner The PasskeyClient instance for logging
 * @property callback The success callback to invoke with the extracted authentication data
 */
internal class LoginStartResponseHandler(
    private val owner: PasskeyClient,
    private val callback: LoginStartSuccessHandler,
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        owner.logger?.trace("Successfully called login start")
            ?.withTag(LogTags.OPERATION_LOGIN, LogTags.CATEGORY_PASSKEY)
            ?.log()
        // The cast assumes the call parses LoginStartResponse. The options' value and the user's
        // rcUUID are passed on together as one LoginOffer.
        val parsedResponse = response.body as LoginStartResponse
        callback(
            LoginOffer(
                parsedResponse.options.value,
                parsedResponse.rcUUID,
            ),
        )
    }
}
