package io.belriza.config

/** A fetch within [minimumFetchIntervalSeconds] of the last one is answered from the stored assignments. */
class BelrizaRemoteConfigSettings(val minimumFetchIntervalSeconds: Long)
