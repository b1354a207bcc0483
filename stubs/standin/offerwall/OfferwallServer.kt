// Replacement for the offerwall SDK's backend: a JDK HttpServer on 127.0.0.1 that answers init with the config flags
// it was given, answers campaigns with the campaigns it was given for the tags a request sends, and clicks for the
// campaigns it serves; it takes usage stats and crash reports, and records every request (analytics events included).
// SDK-monitoring metric batches go to its MetricsEndpoint (`metrics`).
package standin.offerwall

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import standin.FailureQueue
import standin.monitoring.MetricsEndpoint
import standin.readJson
import standin.sendJson

class OfferwallServer : AutoCloseable {
    /** A request as received: its endpoint (the path after /v1/) and its JSON body. */
    class Received(val endpoint: String, val body: JSONObject)

    private class Offer(val campaign: JSONObject, val tags: Set<String>)

    /** The flags init answers with, e.g. "EnableViewTracking" to true. */
    val config = ConcurrentHashMap<String, Boolean>()
    val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())
    private val offers = CopyOnWriteArrayList<Offer>()
    private val failures = FailureQueue()
    /** The SDK-monitoring endpoint (POST /v1/sdk-monitoring/metric): its batches, and statuses to answer. */
    val metrics = MetricsEndpoint()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext(PREFIX) { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.createContext(MetricsEndpoint.PATH, metrics)
        server.start()
    }

    /** Serves [campaign] (keys as the SDK's campaign fields) to requests with one of [tags], or with no tags. */
    fun addCampaign(campaign: JSONObject, vararg tags: String) {
        offers.add(Offer(campaign, tags.toSet()))
    }

    /** Answers the next requests to [endpoint] (e.g. "init") with [statuses] before serving it. */
    fun failNext(endpoint: String, vararg statuses: Int) {
        failures.add(endpoint, statuses)
    }

    fun received(endpoint: String): List<JSONObject> =
        synchronized(received) { received.filter { it.endpoint == endpoint }.map { it.body } }

    /** Forgets the campaigns, flags, failures and requests of an earlier run. */
    fun reset() {
        offers.clear(); config.clear(); failures.clear(); received.clear(); metrics.batches.clear()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.removePrefix(PREFIX)
        val (status, reply) = try {
            val body = exchange.readJson()
            received.add(Received(endpoint, body))
            val failure = failures.next(endpoint)
            when {
                exchange.requestMethod != "POST" -> 405 to error("POST only")
                failure != null -> failure to error("Failing as told")
                endpoint == "init" -> init(body)
                endpoint == "campaigns" -> campaigns(body)
                endpoint == "events" -> if (body.has("name")) 200 to JSONObject() else 400 to error("No event name")
                endpoint == "errors" -> if (body.has("exception")) 200 to JSONObject() else 400 to error("No exception")
                endpoint == "click" -> click(body)
                endpoint == "usage-stats" -> if (body.has("apps")) 200 to JSONObject() else 400 to error("No apps")
                else -> 404 to error("No such endpoint")
            }
        } catch (e: JSONException) {
            400 to error(e.message ?: "Bad request")
        }
        exchange.sendJson(status, reply)
    }

    private fun init(body: JSONObject): Pair<Int, JSONObject> {
        if (body.optString("packageName").isEmpty()) return 400 to error("No packageName")
        return 200 to JSONObject().put("config", JSONObject(config.toMap()))
    }

    /** The campaigns sharing a tag with the request's tags; without tags, the untagged ones. */
    private fun campaigns(body: JSONObject): Pair<Int, JSONObject> {
        if (body.optString("packageName").isEmpty()) return 400 to error("No packageName")
        val asked = body.optJSONArray("tags")?.let { tags -> (0 until tags.length()).map { tags.getString(it) }.toSet() }
        val served = offers.filter { if (asked.isNullOrEmpty()) it.tags.isEmpty() else it.tags.any(asked::contains) }
        return 200 to JSONObject().put("campaigns", JSONArray(served.map { it.campaign }))
    }

    /** A click on a served campaign answers with its app's store page; any other campaign is unknown. */
    private fun click(body: JSONObject): Pair<Int, JSONObject> {
        val campaign = offers.map { it.campaign }.firstOrNull { it.optString("campaignUUID") == body.optString("campaignUUID") }
            ?: return 404 to error("No such campaign")
        return 200 to JSONObject().put("storeUrl", "market://details?id=" + campaign.getString("appID"))
    }

    private fun error(message: String) = JSONObject().put("error", message)

    private companion object {
        const val PREFIX = "/v1/"
    }
}
