/*
 * Builds and holds every part of the attribution SDK and exposes its public calls. Construction
 * wires storage, the HTTP client, the id futures and the listener sets, and emits the deep link's
 * preliminary parameters; unless a manual start was asked for, it then starts tracking. Almost
 * every server call goes through submitRequest, which runs the work in a BackoffRetryingTask on
 * the shared task executor; the work first awaits the install, user and advertiser id futures.
 * isTracking gates start() and publishEvent, while getters such as getAttribution run regardless
 * of it.
 */
package io.belriza

import android.app.Activity
import android.content.Context
import io.belriza.ads.AdImpression
import io.belriza.attribution.Attribution
import io.belriza.identity.IntegrityResult
import io.belriza.integrations.IntegrationAdapter
import io.belriza.integrations.facebook.FacebookAppLinkAdapter
import io.belriza.retargeting.PreliminaryRetargetingParameters
import io.belriza.retargeting.PreliminaryRetargetingParameters.ValidateResult
import io.belriza.retargeting.PreliminaryRetargetingParametersListener
import io.belriza.retargeting.RetargetingParameters
import io.belriza.retargeting.RetargetingParametersListener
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
    /**
     * The application context outlives any Activity, so the long-lived parts get it; the raw
     * context is used only when it is null.
     */
    internal val context: Context = settings.context.applicationContext ?: settings.context
    /**
     * Set only when the builder was given an Activity. Its launch intent is the deep-link source
     * read below.
     */
    internal val activity: Activity? = settings.context as? Activity
    internal val logger: SdkLogger = LoggerFactory.default.getLogger("BelriZa")
    internal val deviceInfo = DeviceInfo(context)
    internal val taskExecutor = TaskExecutor()
    internal val db = DatabaseInterface(context)
    internal val sdkVersion = VersionBundle(SDK_VERSION_NAME, SDK_VERSION_CODE)
    /**
     * A name and code supplied by the builder win; otherwise they are read from the installed
     * package.
     */
    internal val appVersion = settings.applicationVersion?.let { VersionBundle(it.first, it.second) } ?: installedAppVersion()
    internal val httpClient = HttpClient(settings.serverUrl, settings.uid, settings.packageName, settings.platformType)
        .also { RulesLoader(taskExecutor, db, logger, it) } // the stored rules, read before any request

    internal val cartonContext = CartonContext(context, taskExecutor, httpClient, deviceInfo, logger)
    internal val attributionPublisher = AttributionPublisher(cartonContext)
    internal val customIdManager = CustomIdManager(cartonContext)
    internal val firebaseIdManager = FirebaseIdManager(attributionPublisher)
    /**
     * Built after the two id managers it is given, so this declaration must stay below them.
     */
    internal val installIdTracker = InstallIdTracker(taskExecutor, context, db, customIdManager, firebaseIdManager)

    /**
     * Submitted during construction, so the advertiser id lookup starts at once and every later
     * call shares one result.
     */
    internal val advertiserIdFuture: AsyncFuture =
        taskExecutor.submit(AdvertiserIdFetcher(PlayAdvertiserIdProvider(context), logger))

    /** The user id as a UUID, and the same as a String (the form some senders cast to). */
    internal val userIdFuture: AsyncFuture = taskExecutor.submit(
        UserIdGenerator(deviceInfo, logger, installIdTracker,
            UserIdGenerator.AttributionParams(advertiserIdFuture, settings.trackingId), settings.packageName)
    )
    /**
     * The same future mapped through toString, for requests that carry the user id as text.
     */
    internal val userIdString: AsyncFuture = AsyncFutureWrapper(userIdFuture) { it.toString() }

    /**
     * False until start(). compareAndSet there means repeated or concurrent calls run the start
     * steps only once per stopped period.
     */
    internal val isTracking = AtomicBoolean(false)
    internal val firstInitRepo = SdkFirstInitializationTimestampRepo(context)
    internal val testGroupSender = TestGroupSender(taskExecutor, deviceInfo, httpClient, logger)

    @Volatile
    internal var automaticInAppPurchaseTracking = settings.automaticInAppPurchaseTracking

    /** What the last start() set going, one future per step. */
    @Volatile
    internal var startFutures: List<AsyncFuture> = emptyList()

    // Attribution, retargeting, the integrity token and integrations; made before init starts the SDK.
    /** Whether an install id was stored before this SDK was made: a deep link then re-opens the installed app. */
    private val wasAlreadyInstalled = !db.openStorage().use { it.readInstallId() }.isNullOrEmpty()
    private val attributionListeners = ListenerSet<AttributionListener, Attribution> { l, v -> l.onAttributionReceived(v) }
    private val retargetingListeners =
        ListenerSet<RetargetingParametersListener, RetargetingParameters?> { l, v -> l.onRetargetingParametersReceived(v) }
    private val preliminaryListeners = ListenerSet<PreliminaryRetargetingParametersListener, PreliminaryRetargetingParameters?> { l, v ->
        l.onPreliminaryRetargetingParametersReceived(v)
    }

    /** The deep link of the Activity given to the builder, its query parameters as read. */
    private val preliminaryRetargetingParameters: PreliminaryRetargetingParameters? = activity?.intent?.data?.let { uri ->
        val parameters = if (uri.isHierarchical) uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" } else emptyMap()
        PreliminaryRetargetingParameters(wasAlreadyInstalled, uri, parameters, parameters[PROMOTION_PARAMETER]) {
            // Lets the preliminary object ask the server to validate it later, through the same
            // retried path as other requests.
            submitRequest("ValidateRetargeting") { validateRetargeting(it) }
        }
    }.also { preliminaryListeners.emit(it) }

    /**
     * Uses its own retry count from RetryConfig, not maxRetries.
     */
    private val integrityTokenProvider =
        IntegrityTokenProvider(taskExecutor, context, deviceInfo, null, RetryConfig.DEFAULT.integrityTokenRetries)
    /**
     * Each adapter receives this SDK while it is still being constructed, so whatever an adapter
     * calls must already be declared above this line.
     */
    private val integrations: List<IntegrationAdapter> = listOf(FacebookAppLinkAdapter()).onEach { it.integrate(context, this, logger) }

    /** The attribution the server computed for this install; fetched once, then kept. */
    fun getAttribution(): AsyncFuture = submitRequest("GetAttribution", ::attribution)

    /** The deep link's parameters as the server validated them; null without a deep link or when not valid. */
    fun getRetargetingParameters(): AsyncFuture = submitRequest("GetRetargetingParameters", ::retargeting)

    /**
     * Available synchronously; null when no Activity or no deep-link data was given.
     */
    fun getPreliminaryRetargetingParameters(): PreliminaryRetargetingParameters? = preliminaryRetargetingParameters

    fun registerAttributionListener(listener: AttributionListener) = attributionListeners.register(listener)

    fun registerRetargetingParametersListener(listener: RetargetingParametersListener) = retargetingListeners.register(listener)

    fun registerPreliminaryRetargetingParametersListener(listener: PreliminaryRetargetingParametersListener) =
        preliminaryListeners.register(listener)

    /** Hands an integration's data (Facebook's app link, ...) to the server with the ids. */
    internal fun sendIntegrationData(integration: String, data: JSONObject): AsyncFuture = submitRequest("SendIntegrationData") {
        // As in every request here, the ids are awaited inside the retried work.
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        httpClient.sendIntegrationData(logger, integration, data, ids).getOrThrow()
    }

    /**
     * Called only from shutdown.
     */
    private fun dropListeners() = listOf(attributionListeners, retargetingListeners, preliminaryListeners).forEach { it.clear() }

    /**
     * The fetch is handed to the listener set, which decides when to call it.
     */
    private suspend fun attribution(): Attribution = attributionListeners.get(::fetchAttribution)

    /**
     * Without a deep link no validation is requested and the result is null. Otherwise the result
     * is the validation's validParameters().
     */
    private suspend fun retargeting(): RetargetingParameters? =
        retargetingListeners.get { preliminaryRetargetingParameters?.let { validateRetargeting(it).validParameters() } }

    private suspend fun fetchAttribution(): Attribution {
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        // Optional settings are written as JSON null, so every key is always present in the body.
        val body = JSONObject()
            .put("trackingId", settings.trackingId ?: JSONObject.NULL)
            .put("trackingProvider", settings.trackingProvider)
            .put("inactivityTimeFrameSeconds", settings.inactivityTimeFrameSeconds ?: JSONObject.NULL)
            .put("reAttributionTimeFrameSeconds", settings.reAttributionTimeFrameSeconds ?: JSONObject.NULL)
            .put("reFetchReAttributionDelaySeconds", settings.reFetchReAttributionDelaySeconds ?: JSONObject.NULL)
            .put("packageName", settings.packageName)
            .put("deviceInfo", JSONObject(deviceInfo.describe()))
        // A null answer fails this attempt with an IllegalStateException instead of producing an
        // Attribution.
        val answer = httpClient.getAttribution(logger, body, ids).getOrThrow() as JSONObject?
            ?: throw IllegalStateException("Attribution requests are switched off")
        // The server may have moved this install to another install id: the stored ids are sent again for it.
        answer.optString("installInstanceId").takeIf { it.isNotEmpty() && it != ids.installInstanceId }
            ?.let { installIdTracker.launchInstallIdChange(it, userIdFuture, advertiserIdFuture) }
        // The install-id change is launched before parsing. A missing installInstanceId reads as
        // "" through optString and launches nothing; so does an unchanged one.
        return Attribution.fromJson(answer)
    }

    private suspend fun validateRetargeting(parameters: PreliminaryRetargetingParameters): ValidateResult {
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        // The URI is sent as a string, together with the parameters parsed when the deep link was
        // read.
        val answer = httpClient.validateRetargeting(logger, parameters.uri.toString(), parameters.parameters, ids)
            .getOrThrow() as JSONObject? ?: throw IllegalStateException("Retargeting validation is switched off")
        // Without a "parameters" object the validated parameters are null. "attribution" and
        // "valid" must be present, or getJSONObject and getBoolean throw.
        val valid = answer.optJSONObject("parameters")?.let { json ->
            RetargetingParameters(parameters.wasAlreadyInstalled(), parameters.uri,
                json.keys().asSequence().associateWith { json.getString(it) }, parameters.promotionParameter)
        }
        return ValidateResult(Attribution.fromJson(answer.getJSONObject("attribution")), answer.getBoolean("valid"), valid)
    }

    /**
     * Gets a Play Integrity token for this install (request hash "<installId>:<secret>", the secret from the server),
     * has the server check it and keeps that it did. Without Play Integrity the result carries the error.
     */
    private suspend fun sendIntegrityToken(): IntegrityResult {
        // A single future serves both the secret request and the token provider, so both use the
        // same install id.
        val installIdFuture = installIdTracker.installIdFuture()
        // A separate retried request, so the secret fetch retries on its own schedule while
        // requestToken waits on its future.
        val secretFuture = submitRequest("IntegritySecret") {
            (httpClient.getIntegritySecret(logger, installIdFuture.await() as String).getOrThrow() as JSONObject).getString("secret")
        }
        val result = integrityTokenProvider.requestToken(logger, installIdFuture, secretFuture, db, null).await() as IntegrityResult
        val token = result.token
        // A token failure is only logged. The result, carrying its exception, is still returned,
        // so this start step succeeds.
        if (result.exception != null) {
            logger.warn("No integrity token", result.exception)
        } else if (token != null && !db.openConfigStorage().use { it.hasStoredToken() }) {
            httpClient.sendIntegrityToken(logger, installIdFuture.await() as String, token).getOrThrow()
            db.openConfigStorage().use { it.setTokenStored() }
        }
        return result
    }

    /**
     * Runs after every property declared above and before remoteConfig below. start() and anything
     * it reaches may rely only on what is already initialized.
     */
    init {
        // Must come before anything that calls AttributionStore.saveIfNew, which reads this
        // context.
        AttributionStore.appContext = context
        firstInitRepo.timestampMillis()
        if (!settings.manualStart) start()
    }

    fun getInstallInstanceId(): AsyncFuture = installIdTracker.installIdFuture()

    fun getAdvertiserIdInfo(): AsyncFuture = advertiserIdFuture

    /** The server's test group for this install (String or null). */
    fun getTestGroupId(): AsyncFuture = submitRequest("GetTestGroup") {
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        // Only the three ids are sent, unpacked from SentIds.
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

    /**
     * The event gets product id and purchase timestamp dimensions, with the price as revenue.
     */
    fun forwardInApp(productId: String, timestamp: String, price: Money): AsyncFuture =
        publishEvent(purchaseEvent(IN_APP_PURCHASE, productId, timestamp, price))

    fun forwardSubscription(productId: String, timestamp: String, price: Money): AsyncFuture =
        publishEvent(purchaseEvent(SUBSCRIPTION, productId, timestamp, price))

    fun forwardAdImpression(impression: AdImpression): AsyncFuture = publishEvent(impression.toEvent())

    /** Sends the event with the three ids; while the SDK is stopped it fails at once. */
    fun publishEvent(event: AppEvent): AsyncFuture {
        // Checked only at call time; an event submitted before a stop still goes out.
        if (!isTracking.get()) return FailedAsyncFuture(SdkNotTrackingException())
        // The install id is passed as a lambda, so the publisher reads installIdTracker's future
        // when it calls it rather than at construction.
        val publisher = EventPublisher(deviceInfo, logger, listOf(event),
            EventPublisher.AttributionParams(advertiserIdFuture, userIdFuture, settings.trackingId,
                settings.trackingProvider) { installIdTracker.installIdFuture() },
            sdkVersion, httpClient)
        // Uses NetworkErrorPolicy.defaultPolicy directly, the same object that
        // ErrorClassifier.defaultClassifier returns.
        return taskExecutor.submit(BackoffRetryingTask(publisher, deviceInfo, logger, RetryConfig.DEFAULT.maxRetries,
            NetworkErrorPolicy.defaultPolicy, "PublishEvents"))
    }

    /** Asks the server to forget this install; resolves its answer (true when done). */
    fun anonymize(): AsyncFuture = submitRequest("Anonymize") {
        // Resolves null when the client gives no answer, and false when "anonymized" is missing
        // from it.
        val ids = SentIds.await(installIdTracker.installIdFuture(), userIdString, advertiserIdFuture)
        (httpClient.anonymize(logger, ids).getOrThrow() as JSONObject?)?.optBoolean("anonymized")
    }

    fun start() {
        // Returns at once while already tracking, so a second start() does not submit the steps
        // again.
        if (!isTracking.compareAndSet(false, true)) return
        // Each step is its own retried request, so one that fails does not stop the others. The
        // builder's user id, when given, adds a setUserId future at the end of the list.
        startFutures = startSteps().map { (name, step) -> submitRequest(name, step) } +
            listOfNotNull(settings.userId?.let { setUserId(it) })
    }

    fun stop() {
        // Only clears the flag. Requests already submitted keep running, and a later start()
        // submits the steps again.
        isTracking.set(false)
    }

    fun isRunning(): Boolean = isTracking.get()

    fun shutdown() {
        // Stops tracking first so publishEvent fails fast, then shuts the executor down and drops
        // the listeners.
        stop()
        taskExecutor.shutdown()
        dropListeners()
    }

    /** The work start() sets going, by request name; each step runs and retries on its own. */
    private fun startSteps(): List<Pair<String, suspend () -> Any?>> = listOf(
        "SdkConfig" to ::fetchSdkConfig,
        "Attribution" to ::attribution,
        "RetargetingParameters" to ::retargeting,
        "IntegrityToken" to ::sendIntegrityToken,
    )

    /**
     * setValue(Money) sets only revenue, so purchase events carry no numeric value or unit.
     */
    private fun purchaseEvent(name: String, productId: String, timestamp: String, price: Money) = AppEvent(name).apply {
        addDimension("product_id", productId)
        addDimension("purchase_timestamp", timestamp)
        setValue(price)
    }

    /** Stores the server's SDK config for the next RulesLoader, and the install time it reports. */
    private suspend fun fetchSdkConfig(): Any? {
        // The install id must resolve before the config request can be made.
        val installId = installIdTracker.installIdFuture().await() as String
        // With no answer nothing is stored and the step resolves null.
        val answer = httpClient.fetchSdkConfig(logger, installId, sdkVersion.versionName, appVersion.versionName)
            .getOrThrow() as JSONObject? ?: return null
        // The config is overwritten on every fetch. The install time is written only when none is
        // stored yet, so the first reported time stays.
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
        BackoffRetryingTask(object : RetryableTask {
            // The work lambda runs again on every attempt, and the name serves as the request id
            // on retry metrics.
            override suspend fun execute(): Any? = work()
        }, deviceInfo, logger, RetryConfig.DEFAULT.maxRetries, ErrorClassifier.defaultClassifier, name)
    )

    private fun installedAppVersion(): VersionBundle {
        // Flags 0 ask for no extra package details; a null versionName becomes "".
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return VersionBundle(info.versionName ?: "", info.longVersionCode.toString())
    }

    /** The app's remote config; it fetches and activates only while the SDK tracks. */
    internal val remoteConfig = io.belriza.config.BelrizaRemoteConfig(context, isTracking,
        io.belriza.config.BelrizaRemoteConfig.AttributionParams({ installIdTracker.installIdFuture() }, { userIdString },
            { advertiserIdFuture }, db, deviceInfo, sdkVersion),
        firstInitRepo, taskExecutor, httpClient, logger)

    /**
     * Returns the instance built during construction. Its id futures were passed as lambdas, so
     * they are read when remote config needs them.
     */
    fun getRemoteConfig(): io.belriza.config.RemoteConfig = remoteConfig

    companion object {
        const val SDK_VERSION_NAME = "1.0.0"
        const val SDK_VERSION_CODE = "1"
        /**
         * Event names used for forwarded purchases.
         */
        const val IN_APP_PURCHASE = "in_app_purchase"
        const val SUBSCRIPTION = "subscription"
        /**
         * The deep-link query parameter copied out as the promotion parameter.
         */
        const val PROMOTION_PARAMETER = "promotion"
    }
}
