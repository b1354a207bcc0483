/*
 * Turns an HTTP error from the registration start call into a PasskeyException, keeping the error
 * as its cause.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

class RegistrationStartFailureHandler(
    private val onFailure: (PasskeyException) -> Unit
) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        onFailure(PasskeyException("Registration start request failed", e))
    }
}
