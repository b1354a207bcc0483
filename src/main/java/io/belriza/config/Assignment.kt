/*
 * Models one config value tied to an experiment and converts it to and from the JSON form of the
 * stored assignments document.
 */
package io.belriza.config

import org.json.JSONArray
import org.json.JSONObject

data class Assignment(
  val configKey: String,
  val configValue: String,
  val experimentId: String,
  val isPending: Boolean
) {

  /**
   * The three string keys are required, since getString throws JSONException when one is absent; a
   * missing pending flag defaults to true, so such entries count as not yet activated.
   */
  constructor(jsonObject: JSONObject) : this(
    jsonObject.getString("configKey"),
    jsonObject.getString("configValue"),
    jsonObject.getString("experimentId"),
    jsonObject.optBoolean("pending", true)
  )

  internal fun toJson(): JSONObject = JSONObject().apply {
    put("configKey", configKey)
    put("configValue", configValue)
    put("experimentId", experimentId)
    put("pending", isPending)
  }

  companion object {

    fun parseAssignments(jsonObject: JSONObject): List<Assignment> {
      // A document without an assignments array yields an empty list rather than failing.
      val array: JSONArray = jsonObject.optJSONArray("assignments") ?: return emptyList()
      return (0 until array.length()).map { Assignment(array.getJSONObject(it)) }
    }
  }
}
