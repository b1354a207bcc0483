/*
 * Serialises an install id and its experiment ids into a JSON object holding an array of the ids.
 */
package io.belriza.identity

import org.json.JSONArray
import org.json.JSONObject

/** The experiments an install activates. */
class SetVariantRequest(val installInstanceId: String, val experimentIds: List<String>) {
    fun toJson(): JSONObject = JSONObject()
        .put("installInstanceId", installInstanceId)
        .put("experimentIds", JSONArray(experimentIds))
}
