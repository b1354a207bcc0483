package io.privonor.sdk

/** Why campaigns are or are not offered. */
enum class PlaytimeCampaignsState { READY, BLOCKED, VPN_DETECTED, GEO_MISMATCH }
