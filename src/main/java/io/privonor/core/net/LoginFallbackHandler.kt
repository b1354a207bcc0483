/*
 * Handles a failed passkey login by logging the error and then registering a passkey with the same
 * email and password instead.
 */
package io.privonor.core.net

import android.app.Activity

class LoginFallbackHandler(
    private val component: PasskeyAccountManager,
    private val activity: Activity,
    private val email: String,
    private val password: String,
    private val block: PasskeyAuthCallback,
) : (Exception) -> Unit {

    override fun invoke(loginError: Exception) {
        SdkLogger.lazyLogger.value.trace("User login attempt failed. Falling back to registration...")
            .withTag(LogTags.TAG_ACCOUNTS)
            .withError(loginError)
            .log()

        // Any cached passkey UUID is passed along, or null when none is cached; creation, success
        // and failure each get their own handler.
        component.passkeyClient.register(
            activity,
            email,
            password,
            component.passkeyStore.passkeyData?.uuid,
            PasskeyCreatedHandler(component),
            RegistrationSuccessHandler(component, block),
            RegistrationErrorHandler(block)
        )
    }
}
