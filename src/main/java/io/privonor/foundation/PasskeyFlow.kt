package io.privonor.foundation

import android.app.Activity
import android.os.CancellationSignal
import androidx.credentials.CredentialManager
import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.logger.JoeLogger
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.LoginStartRequest
import io.privonor.passkey.api.LoginStartResponse
import io.privonor.passkey.api.RegistrationStartRequest
import io.privonor.passkey.api.RegistrationStartResponse
import io.privonor.utils.IdGenerator
import io.privonor.utils.Time

/**
 * Passkey registration and login: a start request to the passkey server, a credential from
 * Credential Manager, then a finish request. [passkeyHost] is the server's base address.
 */
class PasskeyFlow(
    val passkeyClient: PasskeyClient,
    credentialManager: CredentialManager,
    private val executorScope: JoExecutorScope,
    private val sdkHash: String?,
    private val timeout: Time,
    val passkeyHost: String = "https://passkey-api.example",
) {
    private val credentialManagerWrapper = CredentialManagerWrapper(credentialManager)

    val logger: JoeLogger?
        get() = passkeyClient.logger

    fun register(
        activity: Activity,
        email: String,
        password: String,
        rcUUID: String?,
        onCredentialCreated: (PasskeyData) -> Unit,
        onSuccess: (String) -> Unit,
        onFailure: (PasskeyException) -> Unit,
    ) {
        val post = Request.post(
            Request.stringToUrl("$passkeyHost/v1/rewards-connect/passkey/registration/start"),
            RegistrationStartPostAction(NoOpPostBuilderAction, RegistrationStartRequest(email, password, rcUUID)),
        )
        val onCreated = RegistrationCreateCredentialHandler(this, activity, onCredentialCreated, sdkHash, onSuccess, onFailure)
        Call(passkeyClient.lazyHttp.value, post, RegistrationStartResponse::class.java)
            .onSuccess(RegistrationStartSuccessHandler(passkeyClient, onCreated))
            .onFailure(RegistrationStartErrorHandler(passkeyClient, RegistrationStartFailureHandler(onFailure)))
            .enqueue()
    }

    fun login(
        activity: Activity,
        email: String,
        onSuccess: (LoginFinish) -> Unit,
        onFailure: (PasskeyException) -> Unit,
    ) {
        val sessionId = IdGenerator.generateRandomId()
        val post = Request.post(
            Request.stringToUrl("$passkeyHost/v1/rewards-connect/passkey/login/start"),
            LoginStartPostBuilder(EmptyPostBuilderConfigurer, LoginStartRequest(email, sessionId)),
        )
        val onStarted = LoginStartSuccessHandler(this, activity, sdkHash, sessionId, onSuccess, onFailure)
        Call(passkeyClient.lazyHttp.value, post, LoginStartResponse::class.java)
            .onSuccess(LoginStartResponseHandler(passkeyClient, onStarted))
            .onFailure(LoginStartErrorHandler(passkeyClient, LoginStartFailureHandler(onFailure)))
            .enqueue()
    }

    internal fun runWithCancellation(
        context: Activity,
        request: RegistrationData,
        onSuccess: (String) -> Unit,
        onError: (PasskeyException) -> Unit,
    ) = runWithCancellation(context, onSuccess, onError) { signal, onResult, onFailure ->
        credentialManagerWrapper.createCredential(
            context, request.requestJson.value, executorScope.cpu, signal, onResult, ExceptionToPasskeyFailure(onFailure),
        )
    }

    internal fun runWithCancellation(
        context: Activity,
        request: LoginOffer,
        onSuccess: (String) -> Unit,
        onError: (PasskeyException) -> Unit,
    ) = runWithCancellation(context, onSuccess, onError) { signal, onResult, onFailure ->
        credentialManagerWrapper.getCredential(
            context, request.requestJson, executorScope.cpu, signal, onResult, ExceptionToPasskeyFailureAlt(onFailure),
        )
    }

    /**
     * Runs [start] with a cancellation signal and invokers of which only the first call passes. Until
     * then an [ActivityPauseTracker] cancels the request when the activity is destroyed or stays
     * resumed for [timeout] without a result.
     */
    private fun runWithCancellation(
        activity: Activity,
        onSuccess: (String) -> Unit,
        onError: (PasskeyException) -> Unit,
        start: (CancellationSignal, ConditionalInvoker, ConditionalPasskeyInvoker) -> Unit,
    ) {
        val signal = CancellationSignal()
        val state = PauseState(System.identityHashCode(activity), executorScope.cpu)
        val application = activity.application
        lateinit var tracker: ActivityPauseTracker
        val onFirst = Condition { state.isMet().also { if (it) application.unregisterActivityLifecycleCallbacks(tracker) } }
        val errorInvoker = ConditionalPasskeyInvoker(onFirst, onError)
        val successInvoker = ConditionalInvoker(onFirst) { onSuccess(it as String) }
        tracker = ActivityPauseTracker(state, timeout, CancellationSignalCanceler(signal, errorInvoker))
        application.registerActivityLifecycleCallbacks(tracker)
        try {
            start(signal, successInvoker, errorInvoker)
        } catch (e: Exception) {
            errorInvoker(PasskeyException(cause = e))
        }
    }
}
