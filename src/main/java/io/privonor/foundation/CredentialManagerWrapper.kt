/*
 * Starts passkey creation and sign-in through the Credential Manager. It builds the public-key
 * request from the caller's JSON and routes the async outcome through CredentialCreateCallback or
 * CredentialGetCallback. Callbacks are run on the given executor, and the optional
 * CancellationSignal is passed on to the platform call.
 */
package io.privonor.foundation

import android.app.Activity
import android.os.CancellationSignal
import io.privonor.executor.JoExecutor
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CredentialManager

internal class CredentialManagerWrapper(private val manager: CredentialManager) {

    fun createCredential(
        activity: Activity,
        requestJson: String,
        executor: JoExecutor,
        signal: CancellationSignal?,
        onResult: ConditionalInvoker,
        onError: ExceptionToPasskeyFailure
    ) {
        val cb = CredentialCreateCallback(onError, onResult)
        // No client data hash is supplied, and the request isn't restricted to immediately
        // available credentials.
        val request = CreatePublicKeyCredentialRequest(requestJson, null, false)
        manager.createCredentialAsync(activity, request, signal, executor, cb)
    }

    fun getCredential(
        activity: Activity,
        requestJson: String,
        executor: JoExecutor,
        signal: CancellationSignal?,
        onResult: ConditionalInvoker,
        onError: ExceptionToPasskeyFailureAlt
    ) {
        val cb = CredentialGetCallback(onError, onResult)
        // Only one public-key option is offered, so only passkey credentials are requested.
        val request = GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson)))
        manager.getCredentialAsync(activity, request, signal, executor, cb)
    }
}
