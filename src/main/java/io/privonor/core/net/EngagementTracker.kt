/*
 * Keeps only the latest view for each app in storage and mirrors the views into an in-memory map
 * that readers can poll without touching storage. loadViews fills the map from storage. trackView
 * replaces the app's entry with the current time, saves the list and then refreshes the map.
 */
package io.privonor.core.net

import io.privonor.storage.Storage
import io.privonor.utils.Time
import io.privonor.utils.now

/** Records when the user viewed each campaign's app; the store click checks the last view. */
class EngagementTracker(val config: Config) {
    /** Where views are kept, and the config flags init wrote ("config_EnableViewTracking", ...). */
    class Config(val storage: Storage)

    class ViewRegistry {
        /** appID to the time of its last view; null until views are loaded. */
        @Volatile
        var lastViews: Map<String, Time>? = null
            internal set
    }

    internal class View(val appID: String, val viewedAt: Time)

    val viewRegistry = ViewRegistry()

    fun loadViews() {
        viewRegistry.lastViews = stored().associate { it.appID to it.viewedAt }
    }

    /**
     * Synchronized so two concurrent views cannot both read the old list and lose one of the
     * updates.
     */
    @Synchronized
    fun trackView(appID: String) {
        // Removing the appID first keeps a single entry per app, and the new view goes last.
        val views = stored().filter { it.appID != appID } + View(appID, now())
        config.storage.setObjectList(VIEWS_KEY, views, View::class.java)
        viewRegistry.lastViews = views.associate { it.appID to it.viewedAt }
    }

    private fun stored() = config.storage.getObjectList(VIEWS_KEY, View::class.java, emptyList())

    internal companion object {
        const val VIEWS_KEY = "campaign_views"
    }
}
