/*
 * Success carries no data; a failure arrives as an Exception.
 */
package io.privonor.core.net

/** The outcome of [PasskeyAccountManager.login]. */
interface PasskeyAuthCallback {
    fun onSuccess()

    fun onError(e: Exception)
}
