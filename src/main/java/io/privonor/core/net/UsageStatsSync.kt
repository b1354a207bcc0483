package io.privonor.core.net

import android.app.usage.UsageStatsManager
import android.content.Context
import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.Request

/** Sends the last day's foreground time per app to the backend once usage access is granted. */
object UsageStatsSync {
    internal class AppUsage(val packageName: String, val foregroundMillis: Long)

    internal class UsageBody(val packageName: String, val userId: String?, val from: Long, val to: Long, val apps: List<AppUsage>)

    fun onPermissionGranted(context: Context) {
        ExecutorProvider.lazyExecutorScope.value.io {
            val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val to = System.currentTimeMillis()
            val from = to - DAY_MILLIS
            val totals = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, from, to).orEmpty()
                .groupBy { it.packageName }
                .map { (name, stats) -> AppUsage(name, stats.sumOf { it.totalTimeInForeground }) }
            val body = UsageBody(context.packageName, SdkInitializer.options?.userId, from, to, totals)
            Call(CoreDependencies.lazyPrivonorHttpClient.value, Request.postJson("v1/usage-stats", body), EmptyResponse::class.java)
                .onFailure { e -> SdkLog.log("w", "Playtime", "Usage stats were not sent", e) }
                .enqueue()
        }
    }

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
}
