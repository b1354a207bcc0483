/*
 * Holds one experiment-variant assignment and turns it into the JSON body that
 * HttpClient.setExperimentVariant posts. That method then adds the advertising, client user and
 * install ids to the body.
 */
package io.belriza

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/** An experiment variant the app put this install in. */
class ExperimentVariantRequest(
    val installInstanceId: String,
    val sdkVersion: String,
    val appVersion: String,
    val appBuild: String,
    val deviceInfo: Map<String, Any?>,
    val experiment: String,
    val variant: String,
    val tags: List<Any?>?,
    val startedAt: Date?,
) {
    /**
     * Null tags and startedAt are written as explicit JSON null rather than left out. startedAt is
     * sent as epoch milliseconds, so a Date of 1500 ms becomes 1500.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("installInstanceId", installInstanceId)
        .put("sdkVersion", sdkVersion)
        .put("appVersion", appVersion)
        .put("appBuild", appBuild)
        .put("deviceInfo", JSONObject(deviceInfo))
        .put("experiment", experiment)
        .put("variant", variant)
        .put("tags", tags?.let { JSONArray(it) } ?: JSONObject.NULL)
        .put("startedAt", startedAt?.time ?: JSONObject.NULL)
}
