/*
 * A callback pair for a campaigns fetch, one method for the parsed response and one for the error.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

/** Receives the outcome of a campaigns request. */
interface CampaignsListener {
    fun onCampaignsReceived(response: PlaytimeCampaignResponse)

    fun onCampaignsReceivedError(error: PlaytimeCampaignResponseError)
}

/**
 * The constructor takes the cause before the message, the reverse of Exception's order.
 */
class CampaignFetchException(cause: Exception?, message: String?) : Exception(message, cause)
