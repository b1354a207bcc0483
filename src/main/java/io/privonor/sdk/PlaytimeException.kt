/*
 * Exception type for SDK failures, with fixed errors kept as ready-made instances.
 */
package io.privonor.sdk

/** An SDK failure handed to an app's listener. */
class PlaytimeException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    enum class Errors(message: String) {
        CONTEXT_IS_NULL("The context is null");

        /**
         * Built once per constant, so every use shares it.
         */
        val throwable = PlaytimeException(message)
    }
}
