/*
 * Reads device facts from the Android platform for the server: the active network's transport, a
 * fixed map of OS, model, locale and time zone, and the ANDROID_ID with a caller-supplied
 * fallback. Every call reads fresh values, and nothing is cached.
 */
package io.belriza.identity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import java.util.Locale
import java.util.TimeZone

/** What the SDK tells the server about the device. */
class DeviceInfo(private val context: Context) {
    /** "wifi", "cellular" or "none". */
    fun getNetwork(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular yields "wifi"; any
        // other transport, such as ethernet, falls through to "none".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "none"
        }
    }

    fun describe(): Map<String, Any?> = mapOf(
        "os" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "model" to Build.MODEL,
        "manufacturer" to Build.MANUFACTURER,
        "locale" to Locale.getDefault().toLanguageTag(),
        "timeZone" to TimeZone.getDefault().id,
    )

    /** ANDROID_ID, or the default when there is none. */
    fun getDeviceId(defaultValue: String): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: defaultValue
}
