/*
 * Wraps one private SharedPreferences file. Strings are stored as they are, while objects and
 * lists become JSON through Moshi adapters. Any read failure becomes null or the caller's default.
 */
package io.privonor.storage

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** The SDK's key-value store: SharedPreferences, with objects and lists kept as JSON written by [moshi]. */
class Storage(context: Context, private val moshi: Moshi) {
    private val prefs = context.getSharedPreferences("io.privonor.storage", Context.MODE_PRIVATE)

    /**
     * Null when the key is missing; SharedPreferences throws if the key holds a value that is not
     * a string.
     */
    fun get(key: String): String? = prefs.getString(key, null)

    /** A stored Boolean, or the strings "true"/"false" as [set] writes them. */
    fun get(key: String, default: Boolean): Boolean =
        when (val value = prefs.all[key]) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull() ?: default
            else -> default
        }

    fun set(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? =
        fromJson(key) { moshi.adapter(clazz).fromJson(it) }

    fun <T> trySetObject(key: String, value: T, clazz: Class<T>, commit: Boolean): Boolean =
        try {
            val editor = prefs.edit().putString(key, moshi.adapter(clazz).toJson(value))
            // commit waits and reports whether the write succeeded, while apply returns nothing
            // and so is reported as true.
            if (commit) editor.commit() else editor.apply().let { true }
        } catch (e: Exception) {
            // A value the adapter can't serialise also gives false, and then nothing is written.
            false
        }

    fun <T> getObjectList(key: String, clazz: Class<T>, default: List<T>): List<T> =
        fromJson(key) { listAdapter(clazz).fromJson(it) } ?: default

    fun <T> setObjectList(key: String, list: List<T>, clazz: Class<T>) {
        set(key, listAdapter(clazz).toJson(list))
    }

    /**
     * Builds List<T> as a runtime type, since clazz alone can't describe a generic list.
     */
    private fun <T> listAdapter(clazz: Class<T>) =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, clazz))

    private fun <T> fromJson(key: String, parse: (String) -> T?): T? =
        try {
            get(key)?.let(parse)
        } catch (e: Exception) {
            // Bad JSON or a parse error gives null, so a stored "abc" makes getObjectList return
            // its default.
            null
        }
}
