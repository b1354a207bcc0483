/*
 * Login and registration each take two calls. The start response gives a sessionId and rcUUID, and
 * the finish request sends those back together with the authenticator's response as JSON.
 */
package io.privonor.passkey.api

import io.privonor.utils.moshi.RawJson

// Bodies of the passkey API; the property names are the JSON keys.

data class LoginStartRequest(val email: String, val sessionId: String)

data class LoginStartResponse(val options: RawJson, val sessionId: String, val rcUUID: String)

data class LoginFinishRequest(val rcUUID: String, val sessionId: String, val response: RawJson)

data class LoginFinishResponse(val ok: String?, val userId: String?)

/**
 * rcUUID is optional here, though every start response carries one.
 */
data class RegistrationStartRequest(val email: String, val password: String, val rcUUID: String?)

data class RegistrationStartResponse(
    val options: Options,
    val rcUUID: String,
    val registrationUUID: String,
    val sessionId: String,
) {
    /**
     * Registration nests the public-key options one level down, while login's options are JSON as
     * is.
     */
    data class Options(val publicKey: RawJson)
}

data class RegistrationFinishRequest(val rcUUID: String, val sessionId: String, val response: RawJson, val sdkHash: String?)

data class RegisterFinishResponse(val result: String)
