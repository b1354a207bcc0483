/*
 * The SDK's public entry point, a singleton whose methods first store the caller's application
 * context in CoreDependencies. Shared objects come from CoreDependencies' lazies, so every call
 * works on the same provider, passkey manager and request queue. Each call's work then runs
 * inline, on the IO executor or on the UI executor.
 */
package io.privonor.sdk.studio

import android.content.Context
import io.privonor.core.net.AnalyticsContext
import io.privonor.core.net.AnalyticsSource
import io.privonor.core.net.CampaignsListener
import io.privonor.core.net.CoreDependencies
import io.privonor.core.net.ExecutorProvider
import io.privonor.core.net.FetchCampaignsAction
import io.privonor.core.net.InitAndFetchCampaigns
import io.privonor.core.net.PasskeyAccountManager
import io.privonor.core.net.PlaytimeInitState
import io.privonor.core.net.PlaytimeInitialisationListener
import io.privonor.core.net.SdkInitializer
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import android.app.Activity
import io.privonor.core.net.ChatbotListener
import io.privonor.core.net.ErrorCallbackHandler
import io.privonor.core.net.OpenChatbotAction
import io.privonor.core.net.OpenStoreClickAction
import io.privonor.core.net.OpenStoreListener
import io.privonor.core.net.UsagePermissionObserver
import io.privonor.core.net.UsagePermissionStatusListener

/** What an app calls the SDK through. Each call with a context keeps its application context for the SDK. */
interface PlaytimeStudioProvider

object PlaytimeStudio {
    @JvmField
    val studioAnalyticsContext = AnalyticsContext(AnalyticsSource.STUDIO)

    /**
     * The lazy returns the same provider instance every time.
     */
    @JvmStatic
    fun getPlaytimeStudioProvider(): PlaytimeStudioProvider = CoreDependencies.lazyStudioProvider.value

    /** Initialises the SDK; [listener] hears the outcome on the main thread. */
    @JvmStatic
    fun init(context: Context, options: PlaytimeOptions?, listener: PlaytimeInitialisationListener?) {
        CoreDependencies.setApplicationContext(context)
        // Stored before initialize runs, so the listener is in place when the outcome is reported.
        PlaytimeInitState.initialisationListener = listener
        // The callbacks here do nothing, so the app learns the outcome only through the listener
        // stored above.
        SdkInitializer.initialize(options, InitType.EXPLICIT, {}, {})
    }

    /** The campaigns without a tag, initialising the SDK first when needed. */
    @JvmStatic
    fun getCampaigns(context: Context?, options: PlaytimeOptions?, listener: CampaignsListener) {
        // A null context keeps whatever application context was stored before.
        context?.let(CoreDependencies::setApplicationContext)
        val action = FetchCampaignsAction(CoreDependencies.lazyStudioProvider.value, context, options, listener, studioAnalyticsContext)
        // Handed to the IO executor, so this method returns without waiting for the fetch.
        ExecutorProvider.lazyExecutorScope.value.io(action)
    }

    /** The campaigns tagged with any of [tokens]; only the options' params go with the request. */
    @JvmStatic
    fun getCampaigns(context: Context, tokens: List<String>, options: PlaytimeOptions, listener: CampaignsListener) {
        CoreDependencies.setApplicationContext(context)
        // Invoked right here on the calling thread rather than handed to an executor by this
        // method.
        InitAndFetchCampaigns(options, tokens, listener, CoreDependencies.lazyStudioProvider.value)()
    }

    /** Signs users in with passkeys, registering one when a login fails. */
    @JvmStatic
    fun getPasskeyAccountManager(context: Context): PasskeyAccountManager {
        CoreDependencies.setApplicationContext(context)
        // Every call returns the same manager from the lazy.
        return CoreDependencies.lazyPasskeyAccountManager.value
    }

    /** Opens [campaign]'s app in the store after the backend has the click; the checks run on the main thread. */
    @JvmStatic
    fun openInStore(context: Context, campaign: PlaytimeCampaign, listener: OpenStoreListener) {
        CoreDependencies.setApplicationContext(context)
        // Posted to the UI executor, so the method returns without waiting for the outcome.
        ExecutorProvider.lazyExecutorScope.value.ui(OpenStoreClickAction(context, campaign, listener))
    }

    /** Records that the user saw [campaign]; opening it in the store may require a view in the last 30 minutes. */
    @JvmStatic
    fun onCampaignViewed(campaign: PlaytimeCampaign) {
        // Keyed by appID, the same key partnerApps uses.
        CoreDependencies.lazyStudioProvider.value.lazyEngagementTracker.value.trackView(campaign.appID)
    }

    /** Opens the chatbot, about [campaign] when given, initialising the SDK first when needed. */
    @JvmStatic
    fun openChatbot(activity: Activity, campaign: PlaytimeCampaign?, listener: ChatbotListener) {
        CoreDependencies.setApplicationContext(activity)
        val action = OpenChatbotAction(activity, campaign, listener)
        // The same initialize call as init, but implicit, with the chatbot action and an error
        // handler built around the listener.
        SdkInitializer.initialize(null, InitType.IMPLICIT, action, ErrorCallbackHandler(listener))
    }

    /** Watches for the user granting usage access in Settings; [listener] hears the grant. */
    @JvmStatic
    fun watchUsagePermission(context: Context, listener: UsagePermissionStatusListener?) {
        CoreDependencies.setApplicationContext(context)
        // Uses the shared request queue from CoreDependencies.
        UsagePermissionObserver.startWatching(context, CoreDependencies.lazyPrivonorRequestQueue.value, listener)
    }
}
