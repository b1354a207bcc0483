package io.privonor.foundation

import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.GetCredentialResponse as BS
import androidx.credentials.CredentialManagerCallback as es
import androidx.credentials.PublicKeyCredential as fy0

class CredentialGetCallback(
    private val onFailure: ExceptionToPasskeyFailureAlt,
    private val onSuccess: ConditionalInvoker
) : es<BS, GetCredentialException> {
    override fun onError(e: GetCredentialException) {
        onFailure(Exception("Credential fetch failed.", e))
    }

    override fun onResult(result: BS) {
        // A credential that is not fy0, or that lacks authentication JSON, is reported as a
        // failure instead of being passed on.
        val publicKeyGetResult = result.credential as? fy0
        val authenticationResponseJson = publicKeyGetResult?.authenticationResponseJson
        if (authenticationResponseJson != null) {
            onSuccess(authenticationResponseJson)
        } else {
            onFailure(IllegalStateException("Incorrect response type received for get credential request."))
        }
    }
}
