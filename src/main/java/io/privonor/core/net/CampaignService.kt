/*
 * Builds a campaigns request from the caller's tags and params, the init options' user id, the
 * package name and the advertising id, then posts it as JSON to v1/campaigns. On success the
 * parsed campaigns first update the provider's partner apps and then reach the listener. On
 * failure the listener gets an error that wraps the exception. PartnerApp ties a campaign to its
 * app's first install time on this device, and FetchCampaignsTask wraps one such fetch as a
 * function to run later.
 */
package io.privonor.core.net

import android.content.Context
import android.content.pm.PackageManager
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.utils.Time
import io.privonor.utils.millis

/** Fetches the campaigns offered to the user; the answer also becomes the provider's partner apps. */
class CampaignService(private val provider: PlaytimeStudioProviderImpl) {
    /**
     * Serialised as the request body; source is the origin's enum name, such as "STUDIO", or null
     * when no origin is given.
     */
    internal class CampaignsRequest(
        val tags: List<String>?,
        val params: PlaytimeParams?,
        val userId: String?,
        val packageName: String,
        val advertisingId: String?,
        val source: String?,
    )

    /** Runs on a worker thread (the advertising id lookup blocks); the listener hears back on the cpu executor. */
    fun fetchCampaigns(
        tags: List<String>?,
        params: PlaytimeParams?,
        listener: CampaignsListener,
        origin: AnalyticsContext? = null,
    ) {
        /**
         * checkNotNull throws IllegalStateException when no application context has been set yet.
         */
        val context = CoreDependencies.applicationContext()
        val body = CampaignsRequest(
            tags, params, SdkInitializer.options?.userId, context.packageName,
            CoreDependencies.lazyGooglePlayServicesDataProvider.value.getAdvertisingId(), origin?.source?.name,
        )
        Call(CoreDependencies.lazyPrivonorHttpClient.value, Request.postJson("v1/campaigns", body), PlaytimeCampaignResponse::class.java)
            .onSuccess { response ->
                val answer = response.body as PlaytimeCampaignResponse
                // The partner apps are updated before the listener runs, so the listener already
                // sees them current.
                provider.updatePartnerApps(context, answer.campaigns)
                listener.onCampaignsReceived(answer)
            }
            .onFailure { e -> listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(e)) }
            .enqueue()
    }
}

/** A campaign's app; [installDate] is set when the app is installed on this device. */
class PartnerApp(val campaign: PlaytimeCampaign, val installDate: Time?) {
    /**
     * Looks up the install time of the campaign's appID, which is used as a package name.
     */
    internal constructor(context: Context, campaign: PlaytimeCampaign) : this(campaign, firstInstallTime(context, campaign.appID))

    private companion object {
        fun firstInstallTime(context: Context, packageName: String): Time? =
            try {
                // firstInstallTime is in epoch milliseconds; an app that is not installed raises
                // NameNotFoundException, which gives null.
                context.packageManager.getPackageInfo(packageName, 0).firstInstallTime.millis()
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
    }
}

/** The campaign fetch an implicit init runs once the SDK is ready. */
class FetchCampaignsTask(
    private val service: CampaignService,
    context: Context,
    private val tags: List<String>?,
    forceRefresh: Boolean,
    private val options: PlaytimeOptions?,
    private val listener: CampaignsListener,
    private val analyticsContext: AnalyticsContext,
) : () -> Unit {
    /**
     * Passes on only the options' params, which are null when there are no options.
     */
    override fun invoke() {
        service.fetchCampaigns(tags, options?.params, listener, analyticsContext)
    }
}
