package io.privonor.foundation

import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.CreateCredentialResponse as Pr
import androidx.credentials.CreatePublicKeyCredentialResponse as Wr
import androidx.credentials.CredentialManagerCallback as es

class CredentialCreateCallback(
    private val onFailure: ExceptionToPasskeyFailure,
    private val onSuccess: ConditionalInvoker
) : es<Pr, CreateCredentialException> {
    override fun onError(e: CreateCredentialException) {
        onFailure(Exception("Credential creation failed.", e))
    }

    override fun onResult(result: Pr) {
        // A result that is not Wr, or that has null registration JSON, goes to onFailure.
        // onSuccess only ever receives non-null JSON.
        val publicKeyCreateResponse = result as? Wr
        val registrationResponseJson = publicKeyCreateResponse?.registrationResponseJson
        if (registrationResponseJson != null) {
            onSuccess(registrationResponseJson)
        } else {
            onFailure(IllegalStateException("Incorrect response type received for credential creation request."))
        }
    }
}
