/*
 * Turns a failed login-start HTTP call into a PasskeyException with a fixed message, passing the
 * HttpError along with it, and gives it to onFailure.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

internal class LoginStartFailureHandler(
    private val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        onFailure(PasskeyException("Login start request failed", e))
    }
}
