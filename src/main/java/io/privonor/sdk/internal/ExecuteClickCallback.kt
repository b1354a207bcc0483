/*
 * Reports a store click to the app. Success passes straight through, and a failure reaches the
 * listener wrapped in PlaytimeResponseError, which exposes the exception and its message.
 */
package io.privonor.sdk.internal

import io.privonor.core.net.OpenStoreListener
import io.privonor.core.net.PartnerApp
import io.privonor.sdk.studio.PlaytimeResponseError

/** Hands the outcome of a campaign click to the app's [OpenStoreListener]. */
class ExecuteClickCallback(
    private val listener: OpenStoreListener,
    studio: PlaytimeStudioProviderImpl,
    app: PartnerApp,
) {
    fun onSuccess() {
        listener.onSuccess()
    }

    fun onError(e: Exception) {
        listener.onError(PlaytimeResponseError(e))
    }
}
