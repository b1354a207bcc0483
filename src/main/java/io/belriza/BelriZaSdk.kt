package io.belriza

import android.app.Activity
import android.content.Context
import io.belriza.ads.AdImpression
import io.belriza.advertising.PlayAdvertiserIdProvider
import io.belriza.events.Money
import io.belriza.exceptions.SdkNotTrackingException
import io.belriza.identity.FailedAsyncFuture
import io.belriza.identity.AdvertiserIdFetcher
import io.belriza.identity.DeviceInfo
import io.belriza.identity.RetryableTask
import io.belriza.identity.SdkFirstInitializationTimestampRepo
import io.belriza.identity.UserIdGenerator
import io.belriza.version.VersionBundle
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/** The attribution SDK as an app holds it; made by [BelriZaSdkBuilder.build]. */
class BelriZaSdk internal constructor(internal val settings: BelriZaSdkBuilder) {
    internal val context: Context = settings.context.applicationContext ?: settings.context
    internal val activity: Activity? = settings.context as? Activity
    internal val logger: Logger2 = LoggerFactory.default.getLogger("BelriZa")
    internal val deviceInfo = DeviceInfo(context)
    internal val taskExecutor = TaskExecutor()
    internal val db = DatabaseInterface(context)
    internal val sdkVersion = VersionBundle(SDK_VERSION_NAME, SDK_VERSION_CODE)
    internal val appVersion = settings.applicationVersion?.let { VersionBundle(it.first, it.second) } ?: installedAppVersion()
    internal val httpClient = HttpClient(settings.serverUrl, settings.uid, settings.packageName, settings.platformType)

    internal val cartonContext = CartonContext(context, taskExecutor, httpClient, deviceInfo, logger)
    internal val attributionPublisher = AttributionPublisher(cartonContext)
    internal val customIdManager = CustomIdManager(cartonContext)
    internal val firebaseIdManager = FirebaseIdManager(attributionPublisher)
    internal val installIdTracker = InstallIdTracker(taskExecutor, context, db, customIdManager, firebaseIdManager)

    internal val advertiserIdFuture: AsyncFuture =
        taskExecutor.submit(AdvertiserIdFetcher(PlayAdvertiserIdProvider(context), logger))

    /** The user id as a UUID, and the same as a String (the form some senders cast to). */
    internal val userIdFuture: AsyncFuture = taskExecutor.submit(
        UserIdGenerator(deviceInfo, logger, installIdTracker,
            UserIdGenerator.AttributionParams(advertiserIdFuture, settings.trackingId), settings.packageName)
    )
    internal val userIdString: AsyncFuture = AsyncFutureWrapper(userIdFuture) { it.toString() }

    internal val isTracking = AtomicBoolean(false)
    internal val firstInitRepo = SdkFirstInitializationTimestampRepo(context)
    internal val testGroupSender = TestGroupSender(taskExecutor, deviceInfo, httpClient, logger)

    @Volatile
    internal var automaticInAppPurchaseTracking = settings.automaticInAppPurchaseTracking

    /** What the last start() set going, one future per step. */
    @Volatile
    internal var startFutures: List<AsyncFuture> = emptyList()

    init {
        AttributionStore.appContext = context
        firstInitRepo.timestampMillis()
        RulesLoader(taskExecutor, db, logger, httpClient)
        if (!settings.manualStart) start()
    }

    fun getInstallInstanceId(): AsyncFuture = installIdTracker.installIdFuture()

    fun getAdvertiserIdInfo(): AsyncFuture = advertiserIdFuture

    /** The server's test group for this install (String or null). */
    fun getTestGroupId(): AsyncFuture = submitRequest("GetTestGroup") {
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        val answer = httpClient.getTestGroupId(logger, ids.advertiserId, ids.userId, ids.installInstanceId)
            .getOrThrow() as JSONObject?
        answer?.takeUnless { it.isNull("testGroupId") }?.getString("testGroupId")
    }

    /** The app's own id for this user, sent with the install id. */
    fun setUserId(userId: String): AsyncFuture =
        customIdManager.send(userId, userIdFuture, installIdTracker, advertiserIdFuture, "setUserId")

    /** Firebase's app-instance id, sent once per install id. */
    fun setFirebaseAppInstanceId(firebaseAppInstanceId: String): AsyncFuture = firebaseIdManager.publish(
        installIdTracker,
        FirebaseIdManager.FirebaseIdRequest(userIdFuture, advertiserIdFuture, firebaseAppInstanceId),
        "setFirebaseAppInstanceId",
    )

    fun setExperimentVariant(experimentId: String, variant: String, selectorKeys: List<String>?, startedAt: Date): AsyncFuture =
        testGroupSender.sendTestGroup(
            TestGroupSender.AttributionParams(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture),
            TestGroupSender.ExperimentParams(experimentId, variant, selectorKeys),
            sdkVersion, appVersion, startedAt,
        )

    fun setAutomaticInAppPurchaseTracking(enabled: Boolean) {
        automaticInAppPurchaseTracking = enabled
    }

    fun forwardInApp(productId: String, timestamp: String, price: Money): AsyncFuture =
        publishEvent(purchaseEvent(IN_APP_PURCHASE, productId, timestamp, price))

    fun forwardSubscription(productId: String, timestamp: String, price: Money): AsyncFuture =
        publishEvent(purchaseEvent(SUBSCRIPTION, productId, timestamp, price))

    fun forwardAdImpression(impression: AdImpression): AsyncFuture = publishEvent(impression.toEvent())

    /** Sends the event with the three ids; while the SDK is stopped it fails at once. */
    fun publishEvent(event: AppEvent): AsyncFuture {
        if (!isTracking.get()) return FailedAsyncFuture(SdkNotTrackingException())
        val publisher = EventPublisher(deviceInfo, logger, listOf(event),
            EventPublisher.AttributionParams(advertiserIdFuture, userIdFuture, settings.trackingId,
                settings.trackingProvider) { installIdTracker.installIdFuture() },
            sdkVersion, httpClient)
        return taskExecutor.submit(RetryingTask2(publisher, deviceInfo, logger, RetryConfig.DEFAULT.maxRetries,
            NetworkErrorPolicy.defaultPolicy, "PublishEvents"))
    }

    /** Asks the server to forget this install; resolves its answer (true when done). */
    fun anonymize(): AsyncFuture = submitRequest("Anonymize") {
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        (httpClient.anonymize(logger, ids).getOrThrow() as JSONObject?)?.optBoolean("anonymized")
    }

    fun start() {
        if (!isTracking.compareAndSet(false, true)) return
        startFutures = startSteps().map { (name, step) -> submitRequest(name, step) } +
            listOfNotNull(settings.userId?.let { setUserId(it) })
    }

    fun stop() {
        isTracking.set(false)
    }

    fun isRunning(): Boolean = isTracking.get()

    fun shutdown() {
        stop()
        taskExecutor.shutdown()
    }

    /** The work start() sets going, by request name; each step runs and retries on its own. */
    private fun startSteps(): List<Pair<String, suspend () -> Any?>> = listOf(
        "SdkConfig" to ::fetchSdkConfig,
    )

    private fun purchaseEvent(name: String, productId: String, timestamp: String, price: Money) = AppEvent(name).apply {
        addDimension("product_id", productId)
        addDimension("purchase_timestamp", timestamp)
        setValue(price)
    }

    /** Stores the server's SDK config for the next RulesLoader, and the install time it reports. */
    private suspend fun fetchSdkConfig(): Any? {
        val installId = installIdTracker.installIdFuture().await() as String
        val answer = httpClient.fetchSdkConfig(logger, installId, sdkVersion.versionName, appVersion.versionName)
            .getOrThrow() as JSONObject? ?: return null
        db.openConfigStorage().use { storage ->
            storage.writeConfig(answer.toString())
            if (storage.readTimestamp() == null && answer.has("installedAt")) {
                storage.writeTimestamp(answer.getLong("installedAt"))
            }
        }
        return answer
    }

    /** Runs [work] on the task executor, retried on network and server errors. */
    internal fun submitRequest(name: String, work: suspend () -> Any?): AsyncFuture = taskExecutor.submit(
        RetryingTask2(object : RetryableTask {
            override suspend fun execute(): Any? = work()
        }, deviceInfo, logger, RetryConfig.DEFAULT.maxRetries, ErrorClassifier.defaultClassifier, name)
    )

    private fun installedAppVersion(): VersionBundle {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return VersionBundle(info.versionName ?: "", info.longVersionCode.toString())
    }

    /** The app's remote config; it fetches and activates only while the SDK tracks. */
    internal val remoteConfig = io.belriza.config.BelrizaRemoteConfig(context, isTracking,
        io.belriza.config.BelrizaRemoteConfig.AttributionParams({ installIdTracker.installIdFuture() }, { userIdString },
            { advertiserIdFuture }, db, deviceInfo, sdkVersion),
        firstInitRepo, taskExecutor, httpClient, logger)

    fun getRemoteConfig(): io.belriza.config.RemoteConfig = remoteConfig

    companion object {
        const val SDK_VERSION_NAME = "1.0.0"
        const val SDK_VERSION_CODE = "1"
        const val IN_APP_PURCHASE = "in_app_purchase"
        const val SUBSCRIPTION = "subscription"
    }
}
