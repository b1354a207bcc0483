package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl

/**
 * A [Function1] implementation that handles errors from fetching campaigns
 * by reporting them to the listener.
 */
class CampaignsErrorHandler(
    repository: PlaytimeStudioProviderImpl,
    private val listener: CampaignsListener
) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        // A null exception gives a null message, yet the listener is still notified.
        val message = e?.message
        // The logged text is fixed; the error details reach only the listener.
        SdkLog.error("An error occurred while fetching campaigns with token(1).")
        listener.onCampaignsReceivedError(
            PlaytimeCampaignResponseError(CampaignFetchException(e, message))
        )
    }
}
