package io.privonor.foundation

import io.privonor.utils.moshi.RawJson

/** A started registration: the creation options for Credential Manager and the server's ids. */
internal data class RegistrationData(
    val requestJson: RawJson,
    val rcUUID: String,
    val registrationUUID: String,
    val sessionId: String,
)
