/*
 * Reads boolean and string entries from the app's manifest meta-data. The bundle is fetched lazily
 * once. Android 13 and later use the flags overload, and earlier versions use the deprecated int
 * overload. Any failure or missing meta-data leaves it null, so every read returns the given
 * default.
 */
package io.privonor.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

class ManifestReader(private val context: Context) {
    private val metaData: Bundle? by lazy {
        try {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            }).metaData
        } catch (e: Exception) {
            null
        }
    }

    fun readBoolean(key: String, defaultValue: Boolean = false) = metaData?.getBoolean(key, defaultValue) ?: defaultValue

    /**
     * The elvis also turns a stored null string into defaultValue.
     */
    fun readString(key: String, defaultValue: String? = null) = metaData?.getString(key, defaultValue) ?: defaultValue
}
