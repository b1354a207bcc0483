/*
 * Gives Firebase attribution data its own named store and shares one lazily created instance
 * through the companion.
 */
package io.belriza

class FirebaseAttributionStore : AttributionStore() {
    override fun getStoreName(): String {
        return "belriza-attribution-firebase-store"
    }

    companion object {
        @JvmStatic
        val instance: FirebaseAttributionStore get() = lazyInstance.value

        private val lazyInstance = lazy { FirebaseAttributionStore() }
    }
}
