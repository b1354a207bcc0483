/*
 * Holds the five sub ids, all nullable, built either through the constructor or the chained
 * Builder.
 */
package io.privonor.sdk

/** Up to five free sub ids an app attaches to its user. */
class PlaytimeExtensions(
    val subId1: String?,
    val subId2: String?,
    val subId3: String?,
    val subId4: String?,
    val subId5: String?,
) {
    /**
     * Each setter returns the builder, and ids that are not set stay null:
     * Builder().setSubId2("x").build() has subId2 = "x" and the rest null.
     */
    class Builder {
        private var subId1: String? = null
        private var subId2: String? = null
        private var subId3: String? = null
        private var subId4: String? = null
        private var subId5: String? = null

        /**
         * Setting an id again replaces it, and passing null clears it.
         */
        fun setSubId1(subId1: String?) = apply { this.subId1 = subId1 }
        fun setSubId2(subId2: String?) = apply { this.subId2 = subId2 }
        fun setSubId3(subId3: String?) = apply { this.subId3 = subId3 }
        fun setSubId4(subId4: String?) = apply { this.subId4 = subId4 }
        fun setSubId5(subId5: String?) = apply { this.subId5 = subId5 }

        fun build() = PlaytimeExtensions(subId1, subId2, subId3, subId4, subId5)
    }
}
