package io.privonor.foundation

import com.squareup.moshi.Moshi
import io.privonor.utils.moshi.AnyNumberPreservingFactory
import io.privonor.utils.moshi.RawJsonAdapterFactory

/**
 * Configurator for Moshi JSON serialization library.
 *
 * Configures Moshi with additional type adapter factories.
 */
internal object MoshiConfigurator : (Moshi.Builder) -> Unit {

    /**
     * Applies the Moshi configuration.
     *
     * Registers:
     * - AnyNumberPreservingFactory
     * - RawJsonAdapterFactory
     *
     * @param builder The Moshi builder to configure
     */
    override fun invoke(builder: Moshi.Builder) {
        // Adds both custom factories to the builder passed in and changes nothing else on it.
        builder.add(AnyNumberPreservingFactory())
        builder.add(RawJsonAdapterFactory())
    }
}
