/*
 * Six nullable campaign request parameters, fixed once built, with a Builder that fills them one
 * by one.
 */
package io.privonor.sdk

/** Campaign request parameters: where the offerwall is placed and the user-acquisition source. */
class PlaytimeParams(
    val placement: String?,
    val uaNetwork: String?,
    val uaChannel: String?,
    val uaSubPublisherCleartext: String?,
    val uaSubPublisherEncrypted: String?,
    val promotionTag: String?,
) {
    /**
     * Setters return the builder for chaining, and fields never set reach the constructor as null:
     * Builder().setPlacement("home").setUaNetwork("n").build() gives those two values and four
     * nulls.
     */
    class Builder {
        private var placement: String? = null
        private var uaNetwork: String? = null
        private var uaChannel: String? = null
        private var uaSubPublisherCleartext: String? = null
        private var uaSubPublisherEncrypted: String? = null
        private var promotionTag: String? = null

        fun setPlacement(placement: String?) = apply { this.placement = placement }
        fun setUaNetwork(uaNetwork: String?) = apply { this.uaNetwork = uaNetwork }
        fun setUaChannel(uaChannel: String?) = apply { this.uaChannel = uaChannel }
        /**
         * The cleartext and encrypted sub-publisher values are separate fields, so setting one
         * leaves the other as it was.
         */
        fun setUaSubPublisherCleartext(value: String?) = apply { uaSubPublisherCleartext = value }
        fun setUaSubPublisherEncrypted(value: String?) = apply { uaSubPublisherEncrypted = value }
        fun setPromotionTag(promotionTag: String?) = apply { this.promotionTag = promotionTag }

        /**
         * Each build makes a new PlaytimeParams from the current values, so the builder can be
         * reused and later setters don't change an object already built.
         */
        fun build() = PlaytimeParams(
            placement, uaNetwork, uaChannel, uaSubPublisherCleartext, uaSubPublisherEncrypted, promotionTag
        )
    }
}
