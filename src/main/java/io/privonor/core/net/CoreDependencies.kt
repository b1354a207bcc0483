/*
 * A service locator for the SDK: each service is a Lazy built on first access from the others, so
 * construction follows the order of use, not the order of declaration. Most builders need the
 * application context, so setApplicationContext must run before any of them is reached. The
 * executor scope, the storage and the HTTP client are shared by every service built from them.
 */
package io.privonor.core.net

import android.app.Application
import android.content.Context
import androidx.credentials.CredentialManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.foundation.PasskeyClient
import io.privonor.foundation.PasskeyFlow
import io.privonor.foundation.SdkMetricsManager
import io.privonor.foundation.ServiceFactory
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.internal.imageloader.DefaultImageLoader
import io.privonor.johttp.JoHttp
import io.privonor.logger.LogConfig
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.storage.Storage
import io.privonor.utils.GooglePlayServicesDataProvider
import io.privonor.utils.moshi.TimeAdapter
import io.privonor.utils.seconds
import io.privonor.utils.widget.notification.PrivonorNotification

/**
 * The SDK's shared instances, each built once on first use. [baseUrl] is the backend; set it before the first call.
 */
object CoreDependencies {
    @JvmStatic
    var baseUrl: String = "https://sdk-api.example"

    /** The passkey server, and the Credential Manager that passkeys are created and read with. */
    var passkeyHost: String = "https://passkey-api.example"
    /**
     * Called once, with the application context, when the passkey manager is first built.
     */
    var credentialManagerFactory: (Context) -> CredentialManager = { CredentialManager.create(it) }

    /**
     * Volatile so a context set on one thread is seen by lazy builders running on other threads.
     */
    @Volatile
    private var appContext: Context? = null

    fun applicationContext(): Context = checkNotNull(appContext) { "The SDK has no context yet" }

    fun setApplicationContext(context: Context) {
        // The application context outlives activities; if the given context returns null for it,
        // the given context itself is kept.
        appContext = context.applicationContext ?: context
    }

    /**
     * addLast puts the reflective Kotlin adapter after TimeAdapter, so Time fields are handled by
     * TimeAdapter.
     */
    val moshi: Moshi = Moshi.Builder().add(TimeAdapter()).addLast(KotlinJsonAdapterFactory()).build()

    val lazyPrivonorHttpClient: Lazy<JoHttp> = lazy {
        JoHttp.Builder(ExecutorProvider.lazyExecutorScope.value, moshi).baseUrl(baseUrl).build()
    }
    val lazyStorage: Lazy<Storage> = lazy { Storage(applicationContext(), moshi) }
    val lazyGooglePlayServicesDataProvider: Lazy<GooglePlayServicesDataProvider> = lazy {
        GooglePlayServicesDataProvider(
            applicationContext(), lazyStorage.value, ExecutorProvider.lazyExecutorScope.value,
            LogConfig(SdkLogger.lazyLogger.value, LogTags.TAG_SDK),
        )
    }
    val lazyPrivonorRequestQueue: Lazy<PrivonorRequestQueue> = lazy { PrivonorRequestQueue(lazyPrivonorHttpClient.value) }
    val lazyLocalizationService: Lazy<LocalizationService> = lazy { LocalizationService() }
    val lazyPrivonorEnvironment: Lazy<PrivonorEnvironment> = lazy { PrivonorEnvironment() }
    val lazyPrivonorRequestProcessor: Lazy<PrivonorRequestProcessor> = lazy { PrivonorRequestProcessor() }
    val lazySessionManager: Lazy<SessionManager> = lazy { SessionManager() }
    val lazyPrivonorRequestPool: Lazy<PrivonorRequestPool> = lazy { PrivonorRequestPool() }
    val lazyPrivonorNotification: Lazy<PrivonorNotification> = lazy {
        val scope = ExecutorProvider.lazyExecutorScope.value
        PrivonorNotification(scope, DefaultImageLoader(scope))
    }
    /**
     * ServiceFactory is built and then invoked; the cast throws ClassCastException if the stored
     * context is not an Application.
     */
    internal val lazySdkMonitor: Lazy<SdkMetricsManager> = lazy {
        ServiceFactory(
            lazyStorage.value, lazyPrivonorHttpClient.value, SdkMonitoringInfo,
            AppStateNotifier(applicationContext() as Application), ExecutorProvider.lazyExecutorScope.value, SdkMonitoringInfo,
        )()
    }
    /**
     * These three pass factory objects as the initializer function.
     */
    val lazyCoreComponents: Lazy<CoreComponents> = lazy(CoreComponentsFactory)
    val lazyStorageComponent: Lazy<StorageComponent> = lazy(StorageComponentFactory)
    val lazyNotificationComponent: Lazy<NotificationComponent> = lazy(NotificationComponentFactory)
    val lazyStudioProvider: Lazy<PlaytimeStudioProviderImpl> = lazy { PlaytimeStudioProviderImpl() }
    val lazySQLiteRepository: Lazy<SQLiteRepository> = lazy { SQLiteRepository(applicationContext()) }
    /**
     * Built from the HTTP client, the logger and the storage. The SDK hash is read once from the
     * options current at that moment, so it is null if init has not set them; seconds(5L) and
     * passkeyHost are also passed to the flow.
     */
    val lazyPasskeyAccountManager: Lazy<PasskeyAccountManager> = lazy {
        val client = PasskeyClient(lazyPrivonorHttpClient.value, SdkLogger.lazyLogger.value)
        val flow = PasskeyFlow(
            client, credentialManagerFactory(applicationContext()), ExecutorProvider.lazyExecutorScope.value,
            SdkInitializer.options?.SDKHash, seconds(5L), passkeyHost,
        )
        PasskeyAccountManager(flow, PasskeyStore(lazyStorage.value))
    }

    /**
     * Forces the studio provider to be built so its campaign service can be returned.
     */
    fun campaignFetcher(): CampaignService = lazyStudioProvider.value.campaignService
}
