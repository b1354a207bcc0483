/*
 * Runs the completion action once login finishes and ignores the LoginFinish payload.
 */
package io.privonor.core.net

import io.privonor.passkey.LoginFinish

class LoginFinishHandler(
    private val action: LoginCompletedAction
) : (LoginFinish) -> Unit {
    override fun invoke(loginFinish: LoginFinish) {
        action()
    }
}
