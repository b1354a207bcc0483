/*
 * Stores the raw assignments JSON under one preferences key and parses it again on every read.
 */
package io.belriza.config

import android.content.Context
import io.belriza.timing.RemoteConfigStore
import org.json.JSONObject

/** Keeps the last assignments document in the app's preferences. */
class ConfigStore(context: Context) : RemoteConfigStore {
    private val prefs = context.getSharedPreferences("belriza-remote-config", Context.MODE_PRIVATE)

    /** Where two assignments share a config key, the first one counts. */
    override fun getAssignments(): Map<String, Assignment>? {
        val json = prefs.getString(ASSIGNMENTS, null) ?: return null
        val byKey = LinkedHashMap<String, Assignment>()
        // putIfAbsent keeps the first assignment for each key, so [a=1, a=2] gives a=1.
        Assignment.parseAssignments(JSONObject(json)).forEach { byKey.putIfAbsent(it.configKey, it) }
        return byKey
    }

    override fun save(json: String) {
        // commit writes synchronously, so the document is stored before FetchTask moves on.
        prefs.edit().putString(ASSIGNMENTS, json).commit()
    }

    private companion object {
        const val ASSIGNMENTS = "assignments"
    }
}
