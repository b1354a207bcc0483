/*
 * Checks a store click for a campaign and, if every check passes, executes the click on the
 * matching partner app. When both open-in-store validation and view tracking are enabled, the app
 * needs a tracked view from less than 30 minutes ago. The app must also be known and not yet
 * installed. Each rejection is logged and reported to the listener as an error.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.ExecuteClickCallback
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException
import io.privonor.utils.Time
import io.privonor.utils.now

class OpenStoreClickAction(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val listener: OpenStoreListener,
) : () -> Unit {
    override fun invoke() {
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioProviderImpl
        val origin = PlaytimeStudio.studioAnalyticsContext

        studio.ensureInitialized()
        val app = studio.partnerApps[campaign.appID]
        val engagementTracker = studio.lazyEngagementTracker.value
        val appID = campaign.appID

        // Both flags default to false, so the view window check runs only when storage enables
        // both of them.
        if (
            engagementTracker.config.storage.get("config_EnableOpenInStoreValidation", false) &&
            engagementTracker.config.storage.get("config_EnableViewTracking", false)
        ) {
            engagementTracker.loadViews()

            val lastViews = engagementTracker.viewRegistry.lastViews
            val lastBreadCrumb: Time? = lastViews?.get(appID)

            // Minutes since the last view, or -1 when no view is recorded. A view at minute 100
            // checked at minute 129 gives 29 and passes; checked at 130 it gives 30 and fails.
            val windowDuration = if (lastBreadCrumb != null) {
                now().toMinutes() - lastBreadCrumb.toMinutes()
            } else {
                -1L
            }

            // The click is only allowed within 30 minutes after a tracked view.
            if (windowDuration == -1L || windowDuration >= 30L) {
                val error = PlaytimeStudioException.Errors.VIEW_NOT_EXECUTED_WITHIN_30_MINUTES
                SdkLog.error(error.message ?: "")
                listener.onError(PlaytimeResponseError(error.throwable))
                return
            }
        }
        // installDate is tested first; a null app yields a null installDate and so falls through
        // to the missing-campaign branch.
        if (app?.installDate != null) {
            val error = PlaytimeStudioException.Errors.CAMPAIGN_ALREADY_INSTALLED
            SdkLog.error(error.message ?: "")
            listener.onError(PlaytimeResponseError(error.throwable))
        } else if (app == null) {
            val error = PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID
            SdkLog.error(error.message ?: "")
            listener.onError(PlaytimeResponseError(error.throwable))
        } else {
            app.executeClick(context, origin, ExecuteClickCallback(listener, studio, app))
        }
    }
}
