/*
 * An action that, when run, reports a passkey login's success to the callback.
 */
package io.privonor.core.net

class LoginCompletedAction(component: PasskeyAccountManager, private val block: PasskeyAuthCallback) : () -> Unit {
    override fun invoke() = block.onSuccess()
}
