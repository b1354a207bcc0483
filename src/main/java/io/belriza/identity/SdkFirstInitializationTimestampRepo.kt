/*
 * Stores the time of the first call in private SharedPreferences and returns that same time on
 * every later call.
 */
package io.belriza.identity

import android.content.Context

/** When the SDK was first initialised on this install: written once, then kept. */
class SdkFirstInitializationTimestampRepo(context: Context) {
    private val prefs = context.getSharedPreferences("belriza-first-init", Context.MODE_PRIVATE)

    @Synchronized
    fun timestampMillis(): Long {
        val stored = prefs.getLong(KEY, 0L)
        // 0 is the missing-key default, so any positive value counts as already written.
        if (stored > 0L) return stored
        val now = System.currentTimeMillis()
        // commit writes synchronously, so the value is on disk before it is returned.
        prefs.edit().putLong(KEY, now).commit()
        return now
    }

    private companion object {
        const val KEY = "firstInitMillis"
    }
}
