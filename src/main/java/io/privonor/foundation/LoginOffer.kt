package io.privonor.foundation

/** A started login: the request options for Credential Manager and the user's Rewards Connect UUID. */
internal data class LoginOffer(val requestJson: String, val rcUUID: String)
