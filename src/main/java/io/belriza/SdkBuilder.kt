/*
 * Declares the builder an app uses to configure the SDK, along with the platform it runs on.
 * BelriZaSdkBuilder records each setter's value in an internal field that BelriZaSdk reads from
 * the builder passed to it. build copies the logging switch into the global LoggerFactory before
 * constructing the SDK.
 */
package io.belriza

import android.content.Context

enum class PlatformType { ANDROID, REACT_NATIVE }

/** How an app sets up the SDK. */
interface SdkBuilder {
    fun setPackageName(packageName: String): SdkBuilder

    fun setApplicationVersion(versionName: String, versionCode: String): SdkBuilder

    fun setTrackingId(trackingId: String, trackingProvider: String): SdkBuilder

    fun setInactivityTimeFrame(seconds: Long): SdkBuilder

    fun setReAttributionTimeFrame(seconds: Long): SdkBuilder

    fun setReFetchReAttributionDelaySeconds(seconds: Long): SdkBuilder

    fun setUserId(userId: String): SdkBuilder

    fun setAutomaticInAppPurchaseTracking(enabled: Boolean): SdkBuilder

    fun setPlatformType(platformType: PlatformType): SdkBuilder

    /** True: nothing is tracked until start(). */
    fun setManualStart(manualStart: Boolean): SdkBuilder

    fun setLoggingEnabled(enabled: Boolean): SdkBuilder

    fun setServerUrl(serverUrl: String): SdkBuilder

    fun build(): BelriZaSdk
}

/** [context] is an Activity or the Application; [uid] is the app's API key. */
class BelriZaSdkBuilder(internal val context: Context, internal val uid: String) : SdkBuilder {
    /**
     * Defaults to the package name of the given context until setPackageName replaces it.
     */
    internal var packageName: String = context.packageName
    /**
     * Holds the version name first and the version code second. It stays null until
     * setApplicationVersion is called.
     */
    internal var applicationVersion: Pair<String, String>? = null
    internal var trackingId: String? = null
    internal var trackingProvider: String = ""
    /**
     * These three stay null until their setters are called, so the SDK can tell "not set" apart
     * from a value of zero.
     */
    internal var inactivityTimeFrameSeconds: Long? = null
    internal var reAttributionTimeFrameSeconds: Long? = null
    internal var reFetchReAttributionDelaySeconds: Long? = null
    internal var userId: String? = null
    internal var automaticInAppPurchaseTracking = false
    internal var platformType = PlatformType.ANDROID
    internal var manualStart = false
    internal var loggingEnabled = false
    internal var serverUrl: String? = null

    /**
     * Every setter returns the same builder through apply, so calls can be chained in any order,
     * and the last call for a field wins.
     */
    override fun setPackageName(packageName: String) = apply { this.packageName = packageName }

    override fun setApplicationVersion(versionName: String, versionCode: String) =
        apply { applicationVersion = versionName to versionCode }

    /**
     * The id and the provider are always set together.
     */
    override fun setTrackingId(trackingId: String, trackingProvider: String) = apply {
        this.trackingId = trackingId
        this.trackingProvider = trackingProvider
    }

    override fun setInactivityTimeFrame(seconds: Long) = apply { inactivityTimeFrameSeconds = seconds }

    override fun setReAttributionTimeFrame(seconds: Long) = apply { reAttributionTimeFrameSeconds = seconds }

    override fun setReFetchReAttributionDelaySeconds(seconds: Long) = apply { reFetchReAttributionDelaySeconds = seconds }

    override fun setUserId(userId: String) = apply { this.userId = userId }

    override fun setAutomaticInAppPurchaseTracking(enabled: Boolean) = apply { automaticInAppPurchaseTracking = enabled }

    override fun setPlatformType(platformType: PlatformType) = apply { this.platformType = platformType }

    override fun setManualStart(manualStart: Boolean) = apply { this.manualStart = manualStart }

    override fun setLoggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }

    override fun setServerUrl(serverUrl: String) = apply { this.serverUrl = serverUrl }

    /**
     * loggingEnabled is a global on LoggerFactory's companion, so the most recent build decides
     * logging for every logger the factory hands out. It is set before BelriZaSdk(this) so that
     * logging during construction already follows it.
     */
    override fun build(): BelriZaSdk {
        LoggerFactory.loggingEnabled = loggingEnabled
        return BelriZaSdk(this)
    }
}
