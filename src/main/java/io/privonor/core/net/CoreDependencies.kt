package io.privonor.core.net

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.johttp.JoHttp
import io.privonor.logger.LogConfig
import io.privonor.sdk.internal.PlaytimeStudioProviderImpl
import io.privonor.storage.Storage
import io.privonor.utils.GooglePlayServicesDataProvider
import io.privonor.utils.joshi.TimeAdapter

/**
 * The SDK's shared instances, each built once on first use. [baseUrl] is the backend; set it before the first call.
 */
object CoreDependencies {
    @JvmStatic
    var baseUrl: String = "https://sdk-api.example"

    @Volatile
    private var appContext: Context? = null

    fun applicationContext(): Context = checkNotNull(appContext) { "The SDK has no context yet" }

    fun setApplicationContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    val joshi: Moshi = Moshi.Builder().add(TimeAdapter()).addLast(KotlinJsonAdapterFactory()).build()

    val lazyPrivonorHttpClient: Lazy<JoHttp> = lazy {
        JoHttp.Builder(ExecutorProvider.lazyExecutorScope.value, joshi).baseUrl(baseUrl).build()
    }
    val lazyStorage: Lazy<Storage> = lazy { Storage(applicationContext(), joshi) }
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
    val lazyStorageComponent: Lazy<StorageComponent> = lazy(StorageComponentFactory)
    val lazyStudioProvider: Lazy<PlaytimeStudioProviderImpl> = lazy { PlaytimeStudioProviderImpl() }

    fun campaignFetcher(): CampaignService = lazyStudioProvider.value.campaignService
}
