/*
 * Posts JSON to `<serverUrl>/<kind>` and returns the parsed answer as a Result. Every request
 * first waits for the stored rules to be read, then skips any kind the rules switch off. The typed
 * methods only shape bodies: most add advertiserId, userId and installInstanceId through ids().
 * post handles headers, timeouts and status checks. updateRules replaces the switched-off set,
 * which the next post reads.
 */
package io.belriza

import io.belriza.log.Logger
import io.belriza.log.LoggerFieldsBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON over HTTP to the server the builder names. Each call is one request kind, POSTed to `<serverUrl>/<kind>`;
 * the SDK config's rules can switch a kind off, and then it is not sent.
 */
class HttpClient(
    private val serverUrl: String?,
    private val apiKey: String,
    private val packageName: String,
    private val platformType: PlatformType,
) {
    @Volatile
    private var disabledRequests: Set<String> = emptySet()

    /** The stored rules being read (RulesLoader's task); every request waits for them. */
    @Volatile
    internal var storedRules: AsyncFuture? = null

    /**
     * Only rules with enabled false count, and any one of them switches a kind off: [events off,
     * events on] gives {"events"}. A later call with no rules switches every kind back on.
     */
    fun updateRules(rules: List<RequestRule>) {
        disabledRequests = rules.filter { !it.enabled }.map { it.request }.toSet()
    }

    /**
     * This also goes through post, so a rule naming "sdk-config" would stop the SDK config from
     * being fetched.
     */
    suspend fun fetchSdkConfig(logger: Logger, installInstanceId: String, sdkVersion: String, appVersion: String) =
        post(logger, "sdk-config", JSONObject()
            .put("installInstanceId", installInstanceId)
            .put("packageName", packageName)
            .put("sdkVersion", sdkVersion)
            .put("appVersion", appVersion))

    suspend fun getTestGroupId(logger: Logger, advertiserId: String?, userId: String, installInstanceId: String) =
        post(logger, "test-group", ids(JSONObject(), advertiserId, userId, installInstanceId))

    /**
     * JSONObject.put changes the object it is called on, so request.body itself gains the three id
     * fields.
     */
    suspend fun send(logger: Logger, request: EventRequest, advertiserId: String?, userId: String, installId: String) =
        post(logger, "events", ids(request.body, advertiserId, userId, installId))

    /**
     * This body uses the keys advertisingId and clientUserId rather than the advertiserId and
     * userId keys that ids() writes.
     */
    suspend fun setExperimentVariant(
        logger: Logger,
        request: ExperimentVariantRequest,
        advertisingId: String?,
        clientUserId: String,
        installInstanceId: String,
    ) = post(logger, "experiment-variant", request.toJson()
        .put("advertisingId", advertisingId ?: JSONObject.NULL)
        .put("clientUserId", clientUserId)
        .put("installInstanceId", installInstanceId))

    internal suspend fun anonymize(logger: Logger, ids: SentIds) = post(logger, "anonymize", ids(JSONObject(), ids))

    internal suspend fun sendCustomUserId(logger: Logger, customUserId: String, trigger: String, ids: SentIds) =
        post(logger, "custom-user-id", ids(JSONObject().put("customUserId", customUserId).put("trigger", trigger), ids))

    internal suspend fun sendFirebaseId(logger: Logger, firebaseAppInstanceId: String, trigger: String, ids: SentIds) =
        post(logger, "firebase-id", ids(JSONObject().put("firebaseAppInstanceId", firebaseAppInstanceId).put("trigger", trigger), ids))

    internal fun ids(body: JSONObject, ids: SentIds) = ids(body, ids.advertiserId, ids.userId, ids.installInstanceId)

    /** The body with the three ids every tracking request carries. */
    fun ids(body: JSONObject, advertiserId: String?, userId: String, installInstanceId: String): JSONObject =
        body.put("advertiserId", advertiserId ?: JSONObject.NULL)
            .put("userId", userId)
            .put("installInstanceId", installInstanceId)

    /** 2xx → the answer's JSON; another status → [HttpException]; transport errors as they are. */
    suspend fun post(logger: Logger, request: String, body: JSONObject): Result<Any?> {
        // Failures from reading the rules are swallowed, and the check below uses whatever
        // disabledRequests holds at that moment.
        runCatching { storedRules?.await() } // read or failed: the rules are as they stand
        // A switched-off kind returns success(null), not a failure, so callers must treat a null
        // answer as "nothing sent".
        if (request in disabledRequests) {
            logger.debug("Request switched off by the SDK config", LoggerFieldsBuilder().with("request", request))
            return Result.success(null)
        }
        // A missing server URL fails before any I/O and is not logged.
        val base = serverUrl ?: return Result.failure(IllegalStateException("No server URL set"))
        return withContext(Dispatchers.IO) {
            runCatching {
                // trimEnd removes every trailing slash, so a base ending in "/" or "//" still
                // joins "events" with exactly one slash.
                val connection = URL("${base.trimEnd('/')}/$request").openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    // Both the connect and the read timeout are 15,000 ms, so one request can take
                    // up to about 30 s before failing.
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("X-Api-Key", apiKey)
                    connection.setRequestProperty("X-Platform", platformType.name)
                    connection.setRequestProperty("X-Package-Name", packageName)
                    // Kotlin's toByteArray() encodes as UTF-8, which matches the JSON content
                    // type.
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    val status = connection.responseCode
                    // Any status outside 200..299, such as 304 or 404, becomes an HttpException
                    // that runCatching turns into a failure.
                    if (status !in 200..299) throw HttpException(status)
                    val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                    // A blank 2xx body becomes an empty object. Text that is not a JSON object
                    // throws, and the call becomes a failed Result.
                    if (text.isBlank()) JSONObject() else JSONObject(text)
                } finally {
                    // disconnect runs on both success and failure, after the streams above are
                    // closed.
                    connection.disconnect()
                }
            }.onFailure { logger.debug("Request failed", LoggerFieldsBuilder().with("request", request).with("exception", it)) }
        }
    }

    /** Remote config: the install's assignments, asked with its install and first-init times. */
    internal suspend fun fetchRemoteConfig(logger: Logger, body: JSONObject, ids: SentIds) =
        post(logger, "remote-config/fetch", ids(body, ids))

    suspend fun postActivation(
        logger: Logger,
        request: io.belriza.identity.SetVariantRequest,
        advertiserId: String?,
        userId: String,
        installInstanceId: String,
    ) = post(logger, "remote-config/activate", ids(request.toJson(), advertiserId, userId, installInstanceId))

    internal suspend fun getAttribution(logger: Logger, body: JSONObject, ids: SentIds) = post(logger, "attribution", ids(body, ids))

    internal suspend fun validateRetargeting(logger: Logger, uri: String, parameters: Map<String, String>, ids: SentIds) =
        post(logger, "retargeting/validate", ids(JSONObject().put("uri", uri).put("parameters", JSONObject(parameters)), ids))

    /**
     * The integrity requests carry only installInstanceId, without the advertiser and user ids.
     */
    internal suspend fun getIntegritySecret(logger: Logger, installInstanceId: String) =
        post(logger, "integrity/secret", JSONObject().put("installInstanceId", installInstanceId))

    internal suspend fun sendIntegrityToken(logger: Logger, installInstanceId: String, token: String) =
        post(logger, "integrity/token", JSONObject().put("installInstanceId", installInstanceId).put("token", token))

    /**
     * The request kind is "integrations/<name>", so a rule must give that full path to switch off
     * a single integration.
     */
    internal suspend fun sendIntegrationData(logger: Logger, integration: String, body: JSONObject, ids: SentIds) =
        post(logger, "integrations/$integration", ids(body, ids))

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
