/*
 * Types for tracking: an event's name and category, the source an action began from, and the
 * tracker interface that sends events.
 */
package io.privonor.core.net

import android.content.Context

enum class AnalyticsSource { STUDIO }

/** Where an action started; sent with the requests and events it causes. */
class AnalyticsContext(val source: AnalyticsSource)

enum class EventCategory { USER }

class AnalyticsEvent(val name: String, val category: EventCategory)

interface AnalyticsTracker {
    fun track(context: Context, event: AnalyticsEvent, analyticsContext: AnalyticsContext? = null)
}
