/*
 * Process-wide init state, volatile so a write on one thread is seen on others; the listener stays
 * null until one is set.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException

/** Whether the SDK is initialised, and the listener an app registered with an explicit init. */
object PlaytimeInitState {
    @Volatile
    var initialisationListener: PlaytimeInitialisationListener? = null

    @Volatile
    var isInitialized: Boolean = false
}

/** Hears the outcome of an explicit init, on the main thread. */
interface PlaytimeInitialisationListener {
    fun onInitialisationSuccess()

    fun onInitialisationError(e: PlaytimeException)
}
