/*
 * Turns an ad impression's fields into an "ad_impression" AppEvent, with revenue as the event's
 * value.
 */
package io.belriza.ads

import io.belriza.AppEvent
import io.belriza.events.Money

/** One ad shown; [dimensions] are extra dimensions for its event. */
class AdImpression(
    val adUnit: String?,
    val adSource: String?,
    val adPlatform: String?,
    val unitName: String?,
    val unitId: String?,
    val placement: String?,
    val instanceName: String?,
    val instanceId: String?,
    val revenue: Money?,
    val dimensions: Map<String, String>?,
) {
    fun toEvent(): AppEvent = AppEvent(EVENT_NAME).apply {
        addDimension("ad_unit", adUnit)
        addDimension("ad_source", adSource)
        addDimension("ad_platform", adPlatform)
        addDimension("unit_name", unitName)
        addDimension("unit_id", unitId)
        addDimension("placement", placement)
        addDimension("instance_name", instanceName)
        addDimension("instance_id", instanceId)
        // Extra dimensions are added after the fixed ones.
        dimensions?.forEach { (key, value) -> addDimension(key, value) }
        // The event's value is set only when revenue is present.
        revenue?.let { setValue(it) }
    }

    companion object {
        const val EVENT_NAME = "ad_impression"
    }
}
