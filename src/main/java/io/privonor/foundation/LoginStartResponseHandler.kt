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
 * @property owner The PasskeyClient2 instance for logging
 * @property callback The success callback to invoke with the extracted authentication data
 */
internal class LoginStartResponseHandler(
    private val owner: PasskeyClient2,
    private val callback: LoginStartSuccessHandler,
) : (Response<*>) -> Unit {

    override fun invoke(response: Response<*>) {
        owner.logger?.trace("Successfully called login start")
            ?.withTag(LogTags.LOGIN, LogTags.PASSKEY)
            ?.log()
        // The cast assumes the call parses LoginStartResponse. The options' value and the session
        // id are passed on together as one LoginStartResult.
        val parsedResponse = response.body as LoginStartResponse
        callback(
            LoginStartResult(
                parsedResponse.options.value,
                parsedResponse.sessionId,
            ),
        )
    }
}
