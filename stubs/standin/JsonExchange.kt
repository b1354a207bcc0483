// Shared by the server replacements in stubs/standin: sends a JSON answer on the JDK HTTP server.
package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject

fun HttpExchange.sendJson(status: Int, reply: JSONObject) {
    val bytes = reply.toString().toByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.write(bytes)
}
