/*
 * Fetches campaigns once the SDK is initialized, and reports each failure to the supplied
 * CampaignsListener.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.sdk.internal.SdkUtils

class FetchCampaignsAction(
    private val repository: PlaytimeStudioProviderImpl,
    private val context: Context?,
    private val params: PlaytimeOptions?,
    private val listener: CampaignsListener,
    private val analyticsContext: AnalyticsContext
) : () -> Unit {
    override fun invoke() {
        val campaignService = repository.campaignService
        val resolvedContext = SdkUtils.resolveContext(context)

        // Without a usable context, nothing is initialized or fetched; the listener gets
        // CONTEXT_IS_NULL and the method returns.
        if (resolvedContext == null) {
            SdkLog.error("Cannot get campaigns because the context is null")
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable)
            )
            return
        }

        // Initialization is requested as implicit, with FetchCampaignsTask as the work.
        // CampaignsErrorHandler, which reports to the same listener, is the error callback, and
        // the task gets the resolved context rather than the raw one.
        SdkInitializer.initialize(
            params,
            InitType.IMPLICIT,
            FetchCampaignsTask(campaignService, resolvedContext, null, false, params, listener, analyticsContext),
            CampaignsErrorHandler(repository, listener),
        )
    }
}
