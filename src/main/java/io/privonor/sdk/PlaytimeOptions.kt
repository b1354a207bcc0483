/*
 * A mutable holder whose fields all start null and are set directly, apart from wrapper.
 */
package io.privonor.sdk

/** What an app passes when it starts the SDK or fetches campaigns. */
class PlaytimeOptions {
    var userId: String? = null
    var params: PlaytimeParams? = null
    var extensions: PlaytimeExtensions? = null
    var userProfile: PlaytimeUserProfile? = null
    var SDKHash: String? = null

    /** The wrapper the SDK is called through ("RN" from React Native); null when an app calls it directly. */
    var wrapper: String? = null
        private set

    /**
     * Takes a non-null value, so once set, the wrapper can't be put back to null.
     */
    fun setWrapper(wrapper: String) {
        this.wrapper = wrapper
    }
}
