package unnamed

import android.content.pm.PackageManager
import android.os.Build

/** The store this app came from, read through the held application context. */
object StoreInfo {
    /** The installing package (the store), null when unknown. */
    fun getStore(): String? {
        val context = AppContextHolder.getInstance().getContext() ?: return null
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** Nothing in the tree says what the store view records, so it is unknown. */
    fun getStoreView(): Boolean? = null
}
