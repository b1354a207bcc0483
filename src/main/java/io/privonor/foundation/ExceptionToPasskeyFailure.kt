/*
 * Wraps any Exception as the cause of a new PasskeyException and hands it to the conditional
 * invoker, which may drop it.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

class ExceptionToPasskeyFailure(
    private val onError: ConditionalPasskeyInvoker,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        onError(PasskeyException(cause = error))
    }
}
