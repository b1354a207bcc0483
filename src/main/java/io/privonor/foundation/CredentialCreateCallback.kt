/*
 * Adapts the Credential Manager's create callback into two handlers, so callers see either
 * registration JSON or an exception. A platform error is wrapped in a new Exception with a fixed
 * message, and the original is kept as its cause. A success result that can't yield registration
 * JSON is turned into an IllegalStateException.
 */
package io.privonor.foundation

import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManagerCallback

class CredentialCreateCallback(
    private val onFailure: ExceptionToPasskeyFailure,
    private val onSuccess: ConditionalInvoker
) : CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {
    /**
     * Each callback call runs only one of the two handlers.
     */
    override fun onError(e: CreateCredentialException) {
        onFailure(Exception("Credential creation failed.", e))
    }

    override fun onResult(result: CreateCredentialResponse) {
        // A result of another type, or one with null registration JSON, goes to onFailure.
        // onSuccess only ever receives non-null JSON.
        val publicKeyCreateResponse = result as? CreatePublicKeyCredentialResponse
        val registrationResponseJson = publicKeyCreateResponse?.registrationResponseJson
        if (registrationResponseJson != null) {
            onSuccess(registrationResponseJson)
        } else {
            onFailure(IllegalStateException("Incorrect response type received for credential creation request."))
        }
    }
}
