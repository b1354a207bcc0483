/*
 * Provides a single lazily created AttributionCustomUserIdStore through getInstance, which reports
 * a fixed store name to its AttributionStore base.
 */
package io.belriza

class AttributionCustomUserIdStore : AttributionStore() {
    override fun getStoreName(): String = "belriza-attribution-custom-user-id-store"

    companion object {
        private val sharedInstance: AttributionCustomUserIdStore by lazy { AttributionCustomUserIdStore() }

        @JvmStatic
        fun getInstance(): AttributionCustomUserIdStore = sharedInstance
    }
}
