/*
 * Watches app-op changes while waiting for usage access to be granted. Each change fires the
 * stored PendingIntent and then checks the permission on the UI executor. On a grant it records
 * analytics, notifies the status listener, the owner and UsageStatsSync, and stops watching.
 */
package io.privonor.core.net

import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.Context
import io.privonor.sdk.internal.SdkUtils

class UsageAccessListener(
    private val owner : UsagePermissionObserver,
    private val intent: PendingIntent,
    private val analytics: AnalyticsTracker?,
    private val context: Context,
    private val statusListener: UsagePermissionStatusListener?,
    private val appOpsManager: AppOpsManager
) : AppOpsManager.OnOpChangedListener {
    override fun onOpChanged(op: String?, packageName: String?) {
        try {
            // A cancelled intent is only logged, so the permission check still runs.
            intent.send()
        } catch (e: PendingIntent.CanceledException) {
            SdkLog.log("Playtime", "PendingIntent.CanceledException ${e.message}")
        }

        val task = { onUsagePermissionResult(analytics, context, op, statusListener, appOpsManager) }
        ExecutorProvider.lazyExecutorScope.value.ui(task)
    }

    private fun onUsagePermissionResult(
        tracker: AnalyticsTracker?,
        context: Context,
        op: String?,
        listener: UsagePermissionStatusListener?,
        appOpsManager: AppOpsManager
    ) {
        // This event is tracked on every callback, whatever op changed; the accepted event follows
        // only on a real grant.
        tracker?.track(context, AnalyticsEvent("usage_permission_callback_called", EventCategory.USER))

        if (AppOpsManager.OPSTR_GET_USAGE_STATS == op && SdkUtils.hasUsageStatsPermission(context)) {
            tracker?.track(context, AnalyticsEvent("usage_permission_accepted", EventCategory.USER))
            listener?.let {
                try {
                    // Listener exceptions are caught so that the owner, the sync and the
                    // unregistering below still run.
                    it.onGranted()
                } catch (e: Exception) {
                    SdkLog.log("w", "Playtime", "UsagePermissionStatusListener exception ${e.message}", null)
                }
            }
            owner.onPermissionGranted(context)
            UsageStatsSync.onPermissionGranted(context)
            // Unregistering after a grant keeps later op changes from repeating the grant
            // handling.
            appOpsManager.stopWatchingMode(this)
        }
    }

}
