package io.belriza.timing

import io.belriza.config.Assignment

/** The stored `{"assignments":[…]}` document. */
interface RemoteConfigStore {
    /** By config key, in the server's order; null when nothing is stored. */
    fun getAssignments(): Map<String, Assignment>?

    fun save(json: String)
}
