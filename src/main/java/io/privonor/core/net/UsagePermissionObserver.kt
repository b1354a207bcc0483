package io.privonor.core.net

import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** Hears that the user granted usage access. */
interface UsagePermissionStatusListener {
    fun onGranted()
}

/**
 * Watches the usage-stats op while the user is in Settings; each change brings the app back through its launch
 * intent, and a grant ends the watch.
 */
object UsagePermissionObserver {
    fun startWatching(context: Context, tracker: AnalyticsTracker?, listener: UsagePermissionStatusListener?) {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)
        val watcher = UsageAccessListener(this, pendingIntent, tracker, context, listener, appOps)
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.packageName, watcher)
    }

    /** Keeps the grant for later runs. */
    fun onPermissionGranted(context: Context) {
        CoreDependencies.lazyStorage.value.set(GRANTED_KEY, "true")
    }

    private const val GRANTED_KEY = "usage_permission_granted"
}
