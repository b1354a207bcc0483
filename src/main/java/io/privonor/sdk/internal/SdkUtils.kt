/*
 * Android helpers that pick the application context and check the usage-stats app op for this
 * process's uid and package.
 */
package io.privonor.sdk.internal

import android.content.Context
import android.app.AppOpsManager
import android.os.Build
import android.os.Process

object SdkUtils {
    /** The application context, else [context] itself; null without a context. */
    fun resolveContext(context: Context?): Context? = context?.applicationContext ?: context

    /** Whether the user allowed this app usage access (the usage-stats app op). */
    fun hasUsageStatsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // unsafeCheckOpNoThrow exists from API 29 (Q), where checkOpNoThrow is deprecated; both
        // return a mode instead of throwing.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        // Any other mode, including MODE_DEFAULT, counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
