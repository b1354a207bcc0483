// Shared by the server replacements in stubs/standin: reads a JSON request and sends a JSON answer on the JDK HTTP
// server, and keeps the failures a test asks for.
package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

fun HttpExchange.sendJson(status: Int, reply: JSONObject) {
    val bytes = reply.toString().toByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.write(bytes)
}

/** The request's JSON body; an empty body reads as `{}`. */
fun HttpExchange.readJson(): JSONObject = JSONObject(requestBody.readBytes().toString(Charsets.UTF_8).ifEmpty { "{}" })

/** Statuses that a server replacement answers the next requests to an endpoint with, before serving it. */
class FailureQueue {
    private val queues = ConcurrentHashMap<String, ConcurrentLinkedQueue<Int>>()

    fun add(endpoint: String, statuses: IntArray) {
        queues.getOrPut(endpoint) { ConcurrentLinkedQueue() }.addAll(statuses.toList())
    }

    fun next(endpoint: String): Int? = queues[endpoint]?.poll()

    fun clear() = queues.clear()
}
