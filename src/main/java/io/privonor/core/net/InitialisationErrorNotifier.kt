/*
 * Passes the stored exception to the registered initialization listener; if none is registered,
 * nothing happens.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException

class InitialisationErrorNotifier(
    private val exception: PlaytimeException,
) : () -> Unit {
    override fun invoke() {
        PlaytimeInitState.initialisationListener?.onInitialisationError(exception)
    }
}
