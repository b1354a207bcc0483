/*
 * Fraud and campaign status; campaignsState holds zero or more reasons, or is null.
 */
package io.privonor.sdk

class PlaytimeStatusDetails(
    val isFraud: Boolean,
    val campaignsAvailable: Boolean,
    val campaignsState: List<PlaytimeCampaignsState>?,
)
