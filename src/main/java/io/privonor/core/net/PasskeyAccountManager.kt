/*
 * Starts a passkey login for the email. Success goes through a finish handler to the callback, and
 * a fallback handler gets the activity, email, password and callback it needs to register instead.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.foundation.PasskeyFlow

/** Signs a user in with a passkey, registering one when the login fails. */
class PasskeyAccountManager(val passkeyClient: PasskeyFlow, val passkeyStore: PasskeyStore) {
    fun login(activity: Activity, email: String, password: String, callback: PasskeyAuthCallback) {
        passkeyClient.login(
            activity,
            email,
            LoginFinishHandler(LoginCompletedAction(this, callback)),
            LoginFallbackHandler(this, activity, email, password, callback),
        )
    }
}
