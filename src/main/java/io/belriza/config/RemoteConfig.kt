/*
 * The app-facing remote-config API: asynchronous fetch and activate return AsyncFutures, and typed
 * getters read one value by key.
 */
package io.belriza.config

import io.belriza.AsyncFuture

/**
 * The app's remote config: values the server assigns per experiment, fetched, stored and activated.
 * Not [io.belriza.RemoteConfig] (the SDK's own config document).
 */
interface RemoteConfig {
    fun activate(experiments: List<String>): AsyncFuture

    fun fetch(): AsyncFuture

    fun fetchAndActivate(): AsyncFuture

    fun getAll(): List<Assignment>?

    fun getBoolean(key: String): Boolean?

    fun getDouble(key: String): Double?

    fun getInt(key: String): Int?

    fun getLong(key: String): Long?

    fun getString(key: String): String?

    fun setConfig(settings: BelrizaRemoteConfigSettings)
}
