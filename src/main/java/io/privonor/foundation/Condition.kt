package io.privonor.foundation

/** A gate that [ConditionalInvoker] and [ConditionalPasskeyInvoker] ask before each call. */
fun interface Condition {
    fun isMet(): Boolean
}
