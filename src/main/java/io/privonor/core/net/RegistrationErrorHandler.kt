/*
 * Forwards a passkey registration failure to the callback's onError.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyException

class RegistrationErrorHandler(private val block: PasskeyAuthCallback) : (PasskeyException) -> Unit {
    override fun invoke(e: PasskeyException) = block.onError(e)
}
