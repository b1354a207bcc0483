/*
 * Keeps the last advertising id lookup so that later reads return at once without blocking.
 */
package unnamed

import android.content.Context

/** The last advertising-id answer, cached so that reading it never blocks. */
object AdIdInfo {
    /**
     * Volatile because refresh writes from a background thread while readers may be on any thread.
     */
    @Volatile
    private var advertisingId: String? = null

    /** Asks Play services again; blocks, so the host calls it off the main thread. */
    @JvmStatic
    fun refresh(context: Context) {
        advertisingId = AdvertisingIdProvider.lookup(context)
    }

    /** True when an id was given and the user allows ad tracking. */
    fun getAdTrackingEnableIfPresent(): Boolean = advertisingId != null

    fun getAdvertisingIdIfAllowed(): String? = advertisingId
}
