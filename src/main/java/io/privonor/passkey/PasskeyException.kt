package io.privonor.passkey

/** A failed passkey registration or login; [cause] holds the HTTP or Credential Manager error. */
class PasskeyException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
