/*
 * On registration success, calls onSuccess without passing the message on.
 */
package io.privonor.core.net

class RegistrationSuccessHandler(component: PasskeyAccountManager, private val block: PasskeyAuthCallback) : (String) -> Unit {
    override fun invoke(message: String) = block.onSuccess()
}
