package io.privonor.passkey

/** The passkey the user registered, known by its Rewards Connect UUID. */
data class PasskeyData(val uuid: String)
