package io.privonor.sdk.studio

import android.content.Context
import io.privonor.core.net.AnalyticsContext
import io.privonor.core.net.AnalyticsSource
import io.privonor.core.net.CampaignsListener
import io.privonor.core.net.CoreDependencies
import io.privonor.core.net.ExecutorProvider
import io.privonor.core.net.FetchCampaignsAction
import io.privonor.core.net.InitAndFetchCampaigns
import io.privonor.core.net.PlaytimeInitState
import io.privonor.core.net.PlaytimeInitialisationListener
import io.privonor.core.net.SdkInitializer
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions

/** What an app calls the SDK through. Each call with a context keeps its application context for the SDK. */
interface PlaytimeStudioProvider

object PlaytimeStudio {
    @JvmField
    val studioAnalyticsContext = AnalyticsContext(AnalyticsSource.STUDIO)

    @JvmStatic
    fun getPlaytimeStudioProvider(): PlaytimeStudioProvider = CoreDependencies.lazyStudioProvider.value

    /** Initialises the SDK; [listener] hears the outcome on the main thread. */
    @JvmStatic
    fun init(context: Context, options: PlaytimeOptions?, listener: PlaytimeInitialisationListener?) {
        CoreDependencies.setApplicationContext(context)
        PlaytimeInitState.initialisationListener = listener
        SdkInitializer.initialize(options, InitType.EXPLICIT, {}, {})
    }

    /** The campaigns without a tag, initialising the SDK first when needed. */
    @JvmStatic
    fun getCampaigns(context: Context?, options: PlaytimeOptions?, listener: CampaignsListener) {
        context?.let(CoreDependencies::setApplicationContext)
        val action = FetchCampaignsAction(CoreDependencies.lazyStudioProvider.value, context, options, listener, studioAnalyticsContext)
        ExecutorProvider.lazyExecutorScope.value.io(action)
    }

    /** The campaigns tagged with any of [tokens]; only the options' params go with the request. */
    @JvmStatic
    fun getCampaigns(context: Context, tokens: List<String>, options: PlaytimeOptions, listener: CampaignsListener) {
        CoreDependencies.setApplicationContext(context)
        InitAndFetchCampaigns(options, tokens, listener, CoreDependencies.lazyStudioProvider.value)()
    }
}
