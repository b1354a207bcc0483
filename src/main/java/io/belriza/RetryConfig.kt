/*
 * Holds fixed retry settings, with a shared DEFAULT instance built from the private integrity
 * retry list.
 */
package io.belriza

class RetryConfig(
    val maxAttempts: Int,
    val initialDelay: Int,
    val maxRetries: Int,
    val integrityTokenRetries: List<Int>,
) {
    companion object {
        private val defaultIntegrityRetries = listOf(5,10,10,10)
        private val fallbackRetries = listOf(1,1,1)

        /**
         * Positional arguments set maxAttempts, initialDelay and maxRetries each to 5.
         */
        val DEFAULT = RetryConfig(5,5,5, defaultIntegrityRetries)
    }
}
