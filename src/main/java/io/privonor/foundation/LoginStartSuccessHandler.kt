/*
 * Continues a passkey login once the start step has produced a LoginOffer. It gets a credential
 * response string through client.runWithCancellation, using the given activity and the offer. It
 * then posts that response, the offer's rcUUID and this handler's sessionId to the login finish
 * endpoint, and reports the resulting LoginFinish to onSuccess. A failure while getting the
 * credential is logged and passed to onFailure unchanged. A failed finish request is wrapped in a
 * new PasskeyException first.
 */
package io.privonor.foundation

import android.app.Activity
import io.privonor.johttp.Call
import io.privonor.johttp.HttpError
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy
import io.privonor.johttp.withHeader
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.LoginFinishRequest
import io.privonor.passkey.api.LoginFinishResponse
import io.privonor.utils.moshi.RawJson

internal class LoginStartSuccessHandler(
    private val client: PasskeyFlow,
    private val activity: Activity,
    private val sdkHash: String?,
    private val sessionId: String,
    private val onSuccess: (LoginFinish) -> Unit,
    private val onFailure: (PasskeyException) -> Unit,
) : (LoginOffer) -> Unit {
    override fun invoke(loginOffer: LoginOffer) {
        client.logger
            ?.trace("Login started successfully. Getting credential...")
            ?.withTag(LogTags.OPERATION_LOGIN)
            ?.withData("Request", loginOffer.requestJson)
            ?.log()

        // The finish request is built inside onSuccess, so it is only sent after
        // runWithCancellation yields a credential response. Errors from this step are logged
        // together with the offer's request JSON before reaching onFailure.
        client.runWithCancellation(
            context = activity,
            request = loginOffer,
            onSuccess = onSuccess@{ response: String ->
                client.logger
                    ?.trace("Credential was fetched successfully. Calling Login finish...")
                    ?.withTag(LogTags.OPERATION_LOGIN)
                    ?.withData("ResponseJson", response)
                    ?.log()

                val passkeyClient = client.passkeyClient
                // Wraps onSuccess so that a trace carrying the server's message is logged before
                // the LoginFinish reaches the caller.
                val onFinished = { response: LoginFinish ->
                    client.logger?.trace("Login finished successfully.")
                        ?.withTag(LogTags.OPERATION_LOGIN)
                        ?.withData("Message", response.message)
                        ?.log()
                    onSuccess(response)
                }
                // Converts HTTP failures of the finish call into PasskeyException, so onFailure
                // receives the same error type at every stage.
                val onFinishFailed = { error: HttpError ->
                    onFailure(PasskeyException("Login finish request failed", error))
                }

                val joHttp = passkeyClient.lazyHttp.value
                // Pairs the offer's rcUUID with the sessionId this handler was built with; the
                // credential string is wrapped as RawJson.
                val finishRequest = LoginFinishRequest(loginOffer.rcUUID, sessionId, RawJson(response))
                // The URL comes from plain string concatenation: a host value H gives
                // H/v1/rewards-connect/passkey/login/finish, and a trailing slash on H would leave
                // a double slash.
                val post = Request.post(
                    Request.stringToUrl("${client.passkeyHost}/v1/rewards-connect/passkey/login/finish"),
                    LoginFinishPostConfigurer(EmptyPostBuilderConfigurer, finishRequest),
                )
                // The SDK hash header is only attached when a hash is known.
                val request: Request = sdkHash?.let { post.withHeader("Privonor-SDKHash", it) } ?: post

                // The call is typed to LoginFinishResponse and gets its success and failure
                // handlers plus RetryPolicy.exponential(3); enqueue() comes last, after all of
                // these are attached.
                Call(joHttp, request, LoginFinishResponse::class.java)
                    .onSuccess(LoginFinishSuccessHandler(passkeyClient, onFinished))
                    .onFailure(LoginFinishFailureHandler(passkeyClient, onFinishFailed))
                    .withRetry(RetryPolicy.exponential(3))
                    .enqueue()
            },
            onError = { e ->
                client.logger
                    ?.error("Getting credential failed")
                    ?.withTag(LogTags.OPERATION_LOGIN)
                    ?.withData("Request", loginOffer.requestJson)
                    ?.withError(e)
                    ?.log()
                onFailure(e)
            },
        )
    }
}
