/*
 * Gives timestamps in epoch seconds; the install times are nullable because they may be unknown.
 */
package io.belriza.timing

/** Install and SDK-initialisation times, in seconds since the epoch. */
interface InstallTimeSource {
    suspend fun queryInstalledAtSeconds(): Long?

    fun getSdkFirstInitSeconds(): Long

    fun getCurrentTimeSeconds(): Long

    fun getInstalledAt(): Long?
}
