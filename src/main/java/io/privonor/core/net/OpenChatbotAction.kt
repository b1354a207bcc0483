/*
 * Opens the chatbot for an optional campaign on the given activity. It tells the listener whether
 * opening worked, and after a successful open it queues an analytics event.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio

class OpenChatbotAction(
    private val activity: Activity,
    private val campaign: PlaytimeCampaign?,
    private val listener: ChatbotListener,
) : () -> Unit {
    override fun invoke() {
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as PlaytimeStudioProviderImpl
        with(studio) {
            ensureInitialized()
            try {
                lazyChatbotLauncher.value
                    .open(activity, campaign)
                listener.onOpened()
            } catch (e: Exception) {
                listener.onError(PlaytimeResponseError(e))
                // Returning here skips tracking, so the opened event is only queued after a
                // successful open and onOpened call.
                return
            }
            try {
                // Any exception from getting the context or queueing the event is swallowed,
                // because onOpened has already been delivered by this point.
                val context = CoreDependencies.applicationContext()
                val event = AnalyticsEvent("studio_chatbot_opened", EventCategory.USER)
                CoreDependencies.lazyPrivonorRequestQueue.value
                    .track(context, event, AnalyticsContext(AnalyticsSource.STUDIO))
            } catch (e: Exception) {
                // Tracking failures must not affect opening the chatbot.
            }
        }
    }
}
