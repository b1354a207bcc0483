package io.privonor.sdk

/** Whether the SDK is initialised, and what it found out about the user. */
class PlaytimeStatus(val isInitialized: Boolean, val details: PlaytimeStatusDetails)
