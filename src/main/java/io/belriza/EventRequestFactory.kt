/*
 * Builds the events request body: every event's JSON in one array, plus the device description,
 * the ids and the SDK versions.
 */
package io.belriza

import io.belriza.identity.DeviceInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** The body of one events request. */
class EventRequest(val body: JSONObject)

object EventRequestFactory {
    data class Ids(
        val advertiserId: String?,
        val trackingId: String?,
        val trackingProvider: String,
        val userId: UUID,
        val installInstanceId: UUID,
    )

    /**
     * Every element must be an AppEvent, or the cast throws. Missing advertiser or tracking ids
     * become JSON null so their keys are always present, and the UUIDs are written as strings.
     */
    fun build(events: List<Any?>, deviceInfo: DeviceInfo, ids: Ids, sdkVersion: String, sdkBuildVersion: String) =
        EventRequest(JSONObject()
            .put("events", JSONArray(events.map { (it as AppEvent).toJson() }))
            .put("deviceInfo", JSONObject(deviceInfo.describe()))
            .put("advertiserId", ids.advertiserId ?: JSONObject.NULL)
            .put("trackingId", ids.trackingId ?: JSONObject.NULL)
            .put("trackingProvider", ids.trackingProvider)
            .put("userId", ids.userId.toString())
            .put("installInstanceId", ids.installInstanceId.toString())
            .put("sdkVersion", sdkVersion)
            .put("sdkBuildVersion", sdkBuildVersion))
}
