/*
 * Turns each tracked event into a JSON body with its name, category, source, package, user id and
 * the track call's time in milliseconds, and posts it to v1/events. Nothing is reported back to
 * the caller on success.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.JoHttp
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy

/** Sends each tracked event to the backend's events endpoint, retrying a failed send. */
class PrivonorRequestQueue(private val http: JoHttp) : AnalyticsTracker {
    internal class EventBody(
        val name: String,
        val category: String,
        val source: String?,
        val timestamp: Long,
        val packageName: String,
        val userId: String?,
    )

    override fun track(context: Context, event: AnalyticsEvent, analyticsContext: AnalyticsContext?) {
        val body = EventBody(
            event.name, event.category.name, analyticsContext?.source?.name, System.currentTimeMillis(),
            context.packageName, SdkInitializer.options?.userId,
        )
        /**
         * A failed send is only logged as a warning, not reported to the caller; the call retries
         * under an exponential policy built with 3.
         */
        Call(http, Request.postJson("v1/events", body), EmptyResponse::class.java)
            .onFailure { e -> SdkLog.log("w", "Playtime", "Event ${event.name} was not sent", e) }
            .withRetry(RetryPolicy.exponential(3))
            .enqueue()
    }
}
