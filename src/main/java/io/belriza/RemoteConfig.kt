/*
 * Parses the server's SDK-config document into request rules that HttpClient.updateRules applies.
 */
package io.belriza

import org.json.JSONObject

/**
 * The SDK-config document the server hands out: `{"sdkConfig":{"rules":[{"request":"events","enabled":false}]}}`.
 * Not [io.belriza.config.RemoteConfig] (the app's remote config).
 */
class RemoteConfig(private val json: JSONObject) {
    /**
     * A missing or non-object sdkConfig becomes an empty object, which yields no rules.
     */
    val sdkConfig = SdkConfig(json.optJSONObject("sdkConfig") ?: JSONObject())

    override fun toString(): String = json.toString()
}

class SdkConfig(json: JSONObject) {
    /** Request kinds switched on or off, by name. */
    val rules: List<RequestRule> = json.optJSONArray("rules")?.let { array ->
        (0 until array.length()).map { i ->
            val rule = array.getJSONObject(i)
            // A rule without "enabled" counts as on. A rule without "request" throws JSONException
            // and fails the whole parse.
            RequestRule(rule.getString("request"), rule.optBoolean("enabled", true))
        }
    } ?: emptyList()
}

data class RequestRule(val request: String, val enabled: Boolean)
