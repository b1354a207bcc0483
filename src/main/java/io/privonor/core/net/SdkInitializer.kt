package io.privonor.core.net

import io.privonor.internal.InitType
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeExtensions
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams

/**
 * Initialises the SDK against the backend once. Tasks that need it wait for the init and then run on the io
 * executor; if it fails, each gets the error instead. An explicit init's outcome also reaches the app's
 * [PlaytimeInitialisationListener] on the main thread.
 */
object SdkInitializer {
    private class Pending(val task: () -> Unit, val onError: (Exception) -> Unit, val initType: InitType)

    internal class InitRequest(
        val userId: String?,
        val sdkHash: String?,
        val wrapper: String?,
        val packageName: String,
        val advertisingId: String?,
        val params: PlaytimeParams?,
        val extensions: PlaytimeExtensions?,
        val userProfile: Map<String, String?>?,
    )

    internal class InitResponse(val config: Map<String, Boolean> = emptyMap())

    private val pending = ArrayList<Pending>()
    private var initRunning = false

    /** The options of the last successful init (user id, SDK hash, wrapper), read by later requests. */
    @Volatile
    var options: PlaytimeOptions? = null
        private set

    fun initialize(options: PlaytimeOptions?, initType: InitType, task: () -> Unit, onError: (Exception) -> Unit) {
        val entry = Pending(task, onError, initType)
        synchronized(this) {
            if (!PlaytimeInitState.isInitialized) {
                pending += entry
                if (!initRunning) {
                    initRunning = true
                    ExecutorProvider.lazyExecutorScope.value.io { sendInit(options) }
                }
                return
            }
        }
        finish(entry, null)
    }

    private fun sendInit(options: PlaytimeOptions?) {
        try {
            val context = CoreDependencies.applicationContext()
            val profile = options?.userProfile?.let {
                mapOf("gender" to it.gender.name, "birthday" to it.birthday?.toInstant()?.toString())
            }
            val body = InitRequest(
                options?.userId, options?.SDKHash, options?.wrapper, context.packageName,
                CoreDependencies.lazyGooglePlayServicesDataProvider.value.getAdvertisingId(),
                options?.params, options?.extensions, profile,
            )
            Call(CoreDependencies.lazyPrivonorHttpClient.value, Request.postJson("v1/init", body), InitResponse::class.java)
                .onSuccess { response ->
                    val storage = CoreDependencies.lazyStorageComponent.value.storage
                    (response.body as InitResponse).config.forEach { (name, on) -> storage.set("config_$name", on.toString()) }
                    this.options = options
                    // The core components (the SDK metrics among them) start once the SDK is initialised.
                    CoreDependencies.lazyCoreComponents.value
                    ErrorReporter.register()
                    complete(null)
                }
                .onFailure { e -> complete(PlaytimeException("The SDK could not be initialised: ${e.message}", e)) }
                .enqueue()
        } catch (e: Exception) {
            complete(PlaytimeException("The SDK could not be initialised: ${e.message}", e))
        }
    }

    private fun complete(error: PlaytimeException?) {
        val waiting = synchronized(this) {
            PlaytimeInitState.isInitialized = error == null
            initRunning = false
            pending.toList().also { pending.clear() }
        }
        waiting.forEach { finish(it, error) }
    }

    private fun finish(entry: Pending, error: PlaytimeException?) {
        val scope = ExecutorProvider.lazyExecutorScope.value
        if (error == null) {
            scope.io(entry.task)
            if (entry.initType == InitType.EXPLICIT) {
                scope.ui { PlaytimeInitState.initialisationListener?.onInitialisationSuccess() }
            }
        } else {
            entry.onError(error)
            if (entry.initType == InitType.EXPLICIT) scope.ui(InitialisationErrorNotifier(error))
        }
    }
}
