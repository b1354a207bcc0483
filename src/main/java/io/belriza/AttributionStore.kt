/*
 * Remembers, per install id, the last id sent, each kind of id in its own named SharedPreferences
 * file. A repeated id for the same install can then be recognised and skipped.
 */
package io.belriza

import android.content.Context

/** Ids sent for an install id (custom user ids, Firebase ids), one store each, kept per install id. */
abstract class AttributionStore {
    abstract fun getStoreName(): String

    fun getStoredId(context: Context, installId: String): String? =
        context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE).getString(installId, null)

    /** Saves [id] for [installId] in [store]; false when that id is already saved there. */
    fun saveIfNew(store: AttributionStore, installId: String, id: String): Boolean = synchronized(AttributionStore) {
        // Needs appContext to be set first. The SDK constructor sets it; a call before that
        // throws.
        val prefs = appContext!!.getSharedPreferences(store.getStoreName(), Context.MODE_PRIVATE)
        // Comparing with the stored id makes a repeated save a no-op returning false, while a
        // different id overwrites the stored one.
        if (prefs.getString(installId, null) == id) return false
        // commit writes synchronously inside the lock. The lock is the companion object, so saves
        // to all stores run one at a time and each sees the previous write.
        prefs.edit().putString(installId, id).commit()
        return true
    }

    companion object {
        /** Set by the SDK builder. */
        @Volatile
        internal var appContext: Context? = null

        val instance: AttributionStore get() = FirebaseAttributionStore.instance
    }
}
