package io.privonor.sdk.custom

import io.privonor.sdk.studio.PlaytimeCampaign

/** The campaigns the backend offers the user. */
class PlaytimeCampaignResponse(val campaigns: List<PlaytimeCampaign>)

/** Why campaigns could not be fetched. */
class PlaytimeCampaignResponseError(val exception: Exception)
