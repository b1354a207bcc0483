package io.privonor.foundation

import com.squareup.moshi.Moshi as Joshi
import io.privonor.utils.joshi.AnyNumberPreservingFactory
import io.privonor.utils.joshi.RawJsonAdapterFactory

/**
 * Configurator for Joshi JSON serialization library.
 *
 * Configures Joshi with additional type adapter factories.
 */
internal object JoshiConfigurator : (Joshi.Builder) -> Unit {

    /**
     * Applies the Joshi configuration.
     *
     * Registers:
     * - AnyNumberPreservingFactory
     * - RawJsonAdapterFactory
     *
     * @param builder The Joshi builder to configure
     */
    override fun invoke(builder: Joshi.Builder) {
        // Adds both custom factories to the builder passed in and changes nothing else on it.
        builder.add(AnyNumberPreservingFactory())
        builder.add(RawJsonAdapterFactory())
    }
}
