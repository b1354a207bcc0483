/*
 * Runs a campaign fetch through the shared fetcher, passing the tags, the params held inside
 * PlaytimeOptions and the listener.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptions

class FetchCampaignsWithParams(
    private val tags: List<String>,
    private val params: PlaytimeOptions,
    private val listener: CampaignsListener
) : () -> Unit {
    override fun invoke() {
        CoreDependencies.campaignFetcher().fetchCampaigns(tags, params.params, listener)
    }
}
