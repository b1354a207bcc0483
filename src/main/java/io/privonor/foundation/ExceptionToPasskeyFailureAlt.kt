/*
 * Wraps the Exception as the cause of a fresh PasskeyException and passes it to the conditional
 * invoker, which forwards it only if its condition holds.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

class ExceptionToPasskeyFailureAlt(
    private val onError: ConditionalPasskeyInvoker,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        onError(PasskeyException(cause = error))
    }
}
