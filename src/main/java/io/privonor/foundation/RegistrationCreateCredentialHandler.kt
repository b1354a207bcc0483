/*
 * Continues passkey registration once the start step has produced RegistrationData. It creates a
 * credential through client.runWithCancellation, using the activity and the registration. On
 * success it first reports the new PasskeyData to onCredentialCreated, then posts the credential
 * to the registration finish endpoint. Unlike login, the sdkHash travels inside the request body
 * rather than as a header. The caller's onSuccess receives a fixed confirmation string, and the
 * server's message is only logged. Credential errors reach onFailure unchanged, while
 * finish-request errors are wrapped in a PasskeyException.
 */
package io.privonor.foundation

import android.app.Activity
import io.privonor.johttp.Call
import io.privonor.johttp.HttpError
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.RegisterFinishResponse
import io.privonor.passkey.api.RegistrationFinishRequest
import io.privonor.utils.moshi.RawJson

internal class RegistrationCreateCredentialHandler(
    private val client: PasskeyFlow,
    private val activity: Activity,
    private val onCredentialCreated: (PasskeyData) -> Unit,
    private val sdkHash: String?,
    private val onSuccess: (String) -> Unit,
    private val onFailure: (PasskeyException) -> Unit,
) : (RegistrationData) -> Unit {
    override fun invoke(registration: RegistrationData) {
        client.logger
            ?.trace("Registration started successfully. Creating credential...")
            ?.withTag(LogTags.REGISTRATION)
            ?.withData("Request", registration.requestJson)
            ?.withData("RewardsConnectUUID", registration.rcUUID)
            ?.log()

        // Everything after credential creation lives in onSuccess, so the finish call never runs
        // unless a credential response string exists. The onError branch logs the request JSON and
        // rcUUID before forwarding the error.
        client.runWithCancellation(
            context = activity,
            request = registration,
            onSuccess = onSuccess@{ response: String ->
                client.logger
                    ?.trace("Credential was created successfully. Calling Registration finish...")
                    ?.withTag(LogTags.REGISTRATION)
                    ?.withData("RewardsConnectUUID", registration.rcUUID)
                    ?.withData("ResponseJson", response)
                    ?.log()

                // Fires as soon as the credential exists, before the finish request is even sent.
                // onCredentialCreated is therefore called even if registration finish later fails.
                onCredentialCreated(PasskeyData(registration.rcUUID))

                val passkeyClient = client.passkeyClient
                // The server's message is only logged; the caller's onSuccess always receives the
                // same fixed sentence, whatever the server returned.
                val onFinished = { message: String ->
                    client.logger?.trace("Registration finished successfully.")
                        ?.withTag(LogTags.REGISTRATION)
                        ?.withData("RewardsConnectUUID", registration.rcUUID)
                        ?.withData("Message", message)
                        ?.log()
                    onSuccess("User was successfully registered.")
                }
                // Wraps an HTTP failure of the finish call as a PasskeyException, so onFailure
                // sees one error type.
                val onFinishFailed = { error: HttpError ->
                    onFailure(PasskeyException("Registration finish request failed", error))
                }

                val joHttp = passkeyClient.lazyHttp.value
                // The sessionId comes from the registration itself, not from this handler. sdkHash
                // may be null and is passed as is.
                val finishRequest = RegistrationFinishRequest(
                    registration.rcUUID,
                    registration.sessionId,
                    RawJson(response),
                    sdkHash,
                )
                // The URL is built by concatenation: a host value H gives
                // H/v1/rewards-connect/passkey/registration/finish.
                val post = Request.post(
                    Request.stringToUrl("${client.passkeyHost}/v1/rewards-connect/passkey/registration/finish"),
                    RegistrationFinishPostConfigurer(EmptyPostBuilderConfigurer, finishRequest),
                )

                // The call is typed to RegisterFinishResponse; its handlers and
                // RetryPolicy.exponential(3) are attached before enqueue() sends it.
                Call(joHttp, post, RegisterFinishResponse::class.java)
                    .onSuccess(RegisterFinishSuccessHandler(passkeyClient, onFinished))
                    .onFailure(RegisterFinishFailureHandler(passkeyClient, onFinishFailed))
                    .withRetry(RetryPolicy.exponential(3))
                    .enqueue()
            },
            onError = { e ->
                client.logger
                    ?.error("Creating credential failed")
                    ?.withTag(LogTags.REGISTRATION)
                    ?.withData("Request", registration.requestJson)
                    ?.withData("RewardsConnectUUID", registration.rcUUID)
                    ?.withError(e)
                    ?.log()
                onFailure(e)
            },
        )
    }
}
