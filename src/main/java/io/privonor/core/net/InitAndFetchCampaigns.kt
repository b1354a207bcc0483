/*
 * Requests implicit SDK initialization with the given options, with a FetchCampaignsWithParams for
 * the tags as the work to run.
 */
package io.privonor.core.net

import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl

class InitAndFetchCampaigns(
    private val params: PlaytimeOptions,
    private val tags: List<String>,
    private val listener: CampaignsListener,
    private val repository: PlaytimeStudioProviderImpl
) : () -> Unit {
    override fun invoke() {
        // Unlike FetchCampaignsAction, this does not check the context first; the repository is
        // only handed on to CampaignsErrorHandler, which reports errors to the same listener.
        SdkInitializer.initialize(
            params,
            InitType.IMPLICIT,
            FetchCampaignsWithParams(
                tags,
                params,
                listener
            ),
            CampaignsErrorHandler(
                repository,
                listener
            )
        )
    }
}
