/*
 * Groups the core services into one holder. Also supplies the SDK metric labels, read from the
 * init options, and the metrics switch, read from storage.
 */
package io.privonor.core.net

import android.os.Build
import io.privonor.foundation.SdkMetricsManager
import io.privonor.johttp.JoHttp
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.storage.Storage

/** The SDK's core services, built together once the SDK is initialised. */
class CoreComponents internal constructor(
    val httpClient: JoHttp,
    val localizationService: LocalizationService,
    val environment: PrivonorEnvironment,
    val storage: Storage,
    val sessionManager: SessionManager,
    val requestQueue: PrivonorRequestQueue,
    val requestProcessor: PrivonorRequestProcessor,
    val requestPool: PrivonorRequestPool,
    internal val sdkMonitor: SdkMetricsManager,
)

/** What the SDK metrics are labelled with, and whether the init config enables them. */
internal object SdkMonitoringInfo : SDKMonitoringMetadataProvider, SDKMonitoringRemoteConfigProvider {
    override fun getSDKHash(): String? = SdkInitializer.options?.SDKHash

    /**
     * Without options, the wrapper label falls back to "native".
     */
    override fun getWrapper(): String = SdkInitializer.options?.wrapper ?: "native"

    /**
     * The version label is a fixed string here and is not read from the build.
     */
    override fun getSDKVersion(): String = "1.0.0"

    override fun getOSVersion(): String = Build.VERSION.RELEASE

    override fun getPlatform(): String = "android"

    /**
     * This is a getter, so every read checks storage again; the flag is false when init never
     * wrote it.
     */
    override val enableSDKMetrics: Boolean
        get() = CoreDependencies.lazyStorage.value.get("config_EnableSDKMetrics", false)
}
