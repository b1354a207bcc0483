/*
 * Adapts the Credential Manager's get callback into two handlers, so callers receive either
 * passkey authentication JSON or an exception. A platform error is wrapped in a new Exception with
 * a fixed message, keeping the original as its cause. A result that isn't a public-key credential
 * becomes an IllegalStateException.
 */
package io.privonor.foundation

import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.GetCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.PublicKeyCredential

class CredentialGetCallback(
    private val onFailure: ExceptionToPasskeyFailureAlt,
    private val onSuccess: ConditionalInvoker
) : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    /**
     * Each callback call runs only one of the two handlers.
     */
    override fun onError(e: GetCredentialException) {
        onFailure(Exception("Credential fetch failed.", e))
    }

    override fun onResult(result: GetCredentialResponse) {
        // A credential of another type, or one that lacks authentication JSON, is reported as a
        // failure instead of being passed on.
        val publicKeyGetResult = result.credential as? PublicKeyCredential
        val authenticationResponseJson = publicKeyGetResult?.authenticationResponseJson
        if (authenticationResponseJson != null) {
            onSuccess(authenticationResponseJson)
        } else {
            onFailure(IllegalStateException("Incorrect response type received for get credential request."))
        }
    }
}
