/*
 * Wraps one private SharedPreferences file that holds the install id, user id, SDK config,
 * integrity-token flag and install time. The open methods hand out light views over that same
 * file, split into id and config accessors. The views are Closeable only so callers can write use
 * blocks; closing does nothing. Every write commits synchronously.
 */
package io.belriza

import android.content.Context
import android.content.SharedPreferences
import java.io.Closeable

/** The SDK's own stored values: install id and user id, SDK config, integrity-token flag, install time. */
class DatabaseInterface(context: Context) {
    /**
     * Both storage views share this file, so their keys must stay distinct.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("belriza-sdk", Context.MODE_PRIVATE)

    fun openStorage(): IdStorage = IdStorage(prefs)

    fun openConfigStorage(): ConfigStorage = ConfigStorage(prefs)

    class IdStorage internal constructor(private val prefs: SharedPreferences) : Closeable {
        fun readInstallId(): String? = prefs.getString(INSTALL_ID, null)

        /** Stores the first install id. */
        fun insert(value: String) {
            // commit returns only after the write, so a read right after sees the new id; any
            // earlier id is replaced.
            prefs.edit().putString(INSTALL_ID, value).commit()
        }

        /** Stores the user id derived for this install. */
        fun update(value: String) {
            prefs.edit().putString(USER_ID, value).commit()
        }

        fun readUserId(): String? = prefs.getString(USER_ID, null)

        // Nothing to release, since the views share one preferences object.
        override fun close() {}
    }

    class ConfigStorage internal constructor(private val prefs: SharedPreferences) : Closeable {
        fun readConfig(): String? = prefs.getString(CONFIG, null)

        fun writeConfig(json: String) {
            prefs.edit().putString(CONFIG, json).commit()
        }

        /**
         * False until setTokenStored; nothing in this file clears the flag.
         */
        fun hasStoredToken(): Boolean = prefs.getBoolean(TOKEN_STORED, false)

        fun setTokenStored() {
            prefs.edit().putBoolean(TOKEN_STORED, true).commit()
        }

        fun readTimestamp(): Timestamp? =
            if (prefs.contains(INSTALLED_AT)) Timestamp(prefs.getLong(INSTALLED_AT, 0L)) else null

        fun writeTimestamp(millis: Long) {
            prefs.edit().putLong(INSTALLED_AT, millis).commit()
        }

        override fun close() {}
    }

    /**
     * Holds epoch milliseconds exactly as read.
     */
    class Timestamp(private val millis: Long) {
        fun timestampMillis(): Long = millis
    }

    private companion object {
        /**
         * Key names inside the "belriza-sdk" file; renaming one leaves the value stored under the
         * old name unread.
         */
        const val INSTALL_ID = "installId"
        const val USER_ID = "userId"
        const val CONFIG = "sdkConfig"
        const val TOKEN_STORED = "integrityTokenStored"
        const val INSTALLED_AT = "installedAtMillis"
    }
}
