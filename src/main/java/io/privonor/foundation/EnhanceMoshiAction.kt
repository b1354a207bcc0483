package io.privonor.foundation

import unnamed.Thunk

/**
 * Task that enhances the HTTP client's Moshi JSON serializer with custom configuration.
 *
 * Returns the result of enhancing the owner's HTTP client Moshi with [MoshiConfigurator].
 *
 * @property owner The PasskeyClient instance whose HTTP client will be enhanced
 */
internal class EnhanceMoshiAction(
    private val owner: PasskeyClient,
) : Thunk {

    /**
     * Always passes the shared MoshiConfigurator object, so every enhancement registers the same
     * two factories.
     */
    override fun invoke() = owner.joHttp.enhanceMoshi(MoshiConfigurator)
}
