// Replacement for the privonor backend's SDK-monitoring endpoint (POST /v1/sdk-monitoring/metric): a JDK HttpServer
// handler that keeps every metric batch it is sent and answers with an empty body, 200 or the status it was told next.
package standin.monitoring

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue

class MetricsEndpoint : HttpHandler {
    /** The batches received, in order, also those answered with a failure; each is the request's JSON body. */
    val batches = LinkedBlockingQueue<JSONObject>()
    private val statuses = ConcurrentLinkedQueue<Int>()

    /** Answers the next batches with [status] codes, one each, before answering 200 again. */
    fun answerNext(vararg status: Int) {
        statuses.addAll(status.toList())
    }

    override fun handle(exchange: HttpExchange) = exchange.use {
        val text = it.requestBody.readBytes().toString(Charsets.UTF_8)
        val batch = runCatching { JSONObject(text) }.getOrNull()
            ?.takeIf { body -> it.requestMethod == "POST" && body.optJSONArray("metrics") != null }
        batch?.let(batches::add)
        it.sendResponseHeaders(if (batch == null) 400 else statuses.poll() ?: 200, -1)
    }

    companion object {
        const val PATH = "/v1/sdk-monitoring/metric"
    }
}
