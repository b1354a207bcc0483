package io.privonor.passkey

/** A finished passkey login: the server's message and the user's id. */
data class LoginFinish(val message: String?, val userId: String?)
