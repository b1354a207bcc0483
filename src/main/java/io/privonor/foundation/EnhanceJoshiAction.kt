package io.privonor.foundation

import unnamed.Thunk

/**
 * Task that enhances the HTTP client's Joshi JSON serializer with custom configuration.
 *
 * Returns the result of enhancing the owner's HTTP client Joshi with [JoshiConfigurator].
 *
 * @property owner The PasskeyClient2 instance whose HTTP client will be enhanced
 */
internal class EnhanceJoshiAction(
    private val owner: PasskeyClient,
) : Thunk {

    /**
     * Always passes the shared JoshiConfigurator object, so every enhancement registers the same
     * two factories.
     */
    override fun invoke() = owner.joHttp.enhanceJoshi(JoshiConfigurator)
}
