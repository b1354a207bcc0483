/*
 * Keeps the campaign service and a map from appID to PartnerApp for the latest campaigns. It
 * persists those campaigns so a later run can rebuild the map: updatePartnerApps replaces both the
 * map and the stored list, and ensureInitialized restores them once.
 */
package io.privonor.sdk.internal

import android.content.Context
import io.privonor.core.net.CampaignService
import io.privonor.core.net.CoreDependencies
import io.privonor.core.net.PartnerApp
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeStudioProvider
import java.util.concurrent.atomic.AtomicBoolean
import io.privonor.core.net.ChatbotLauncher
import io.privonor.core.net.EngagementTracker

/** The SDK's state behind [io.privonor.sdk.studio.PlaytimeStudio]: its campaign service and the campaigns' apps. */
class PlaytimeStudioProviderImpl : PlaytimeStudioProvider {
    val campaignService = CampaignService(this)

    /** The apps of the last campaigns answer, by appID. */
    @Volatile
    var partnerApps: Map<String, PartnerApp> = emptyMap()
        private set

    private val loaded = AtomicBoolean()

    /** Loads once the apps of the campaigns stored by an earlier run, unless campaigns came since. */
    fun ensureInitialized() {
        // compareAndSet lets only the first call load, and the isEmpty check skips loading if
        // updatePartnerApps has already filled the map.
        if (loaded.compareAndSet(false, true) && partnerApps.isEmpty()) {
            // Falls back to an empty list when nothing is stored or the stored JSON can't be read.
            val stored = CoreDependencies.lazyStorage.value.getObjectList(CAMPAIGNS_KEY, PlaytimeCampaign::class.java, emptyList())
            // associate keeps the last campaign for a repeated appID, and the same holds in
            // updatePartnerApps.
            partnerApps = stored.associate { it.appID to PartnerApp(CoreDependencies.applicationContext(), it) }
        }
    }

    internal fun updatePartnerApps(context: Context, campaigns: List<PlaytimeCampaign>) {
        partnerApps = campaigns.associate { it.appID to PartnerApp(context, it) }
        // Written after the map is swapped, under the same key that ensureInitialized reads.
        CoreDependencies.lazyStorage.value.setObjectList(CAMPAIGNS_KEY, campaigns, PlaytimeCampaign::class.java)
    }

    private companion object {
        const val CAMPAIGNS_KEY = "campaigns"
    }

    /**
     * trimEnd avoids a double slash, so a base URL ending in "/" still gives ".../chatbot".
     */
    val lazyChatbotLauncher: Lazy<ChatbotLauncher> = lazy { ChatbotLauncher(CoreDependencies.baseUrl.trimEnd('/') + "/chatbot") }
    val lazyEngagementTracker: Lazy<EngagementTracker> = lazy {
        EngagementTracker(EngagementTracker.Config(CoreDependencies.lazyStorage.value))
    }
}
