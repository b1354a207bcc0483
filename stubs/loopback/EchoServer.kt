// Stands in for the backend servers the SDK's HTTP client talks to: a JDK HTTP server on 127.0.0.1 (free port) that
// answers each request with a JSON echo of it (method, path, decoded query, headers, body), with the statuses, gzip
// and charset it is given.
package loopback

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.squareup.moshi.Moshi
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream

class EchoServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val json = Moshi.Builder().build().adapter(Map::class.java)

    /** Statuses of the next answers, in order; 200 once empty. */
    val statuses = ConcurrentLinkedQueue<Int>()

    /** Requests answered so far. */
    val hits = AtomicInteger()

    @Volatile
    var gzip = false

    /** The charset the answer is encoded in and declares in its Content-Type; null: UTF-8, undeclared. */
    @Volatile
    var charset: Charset? = null

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        hits.incrementAndGet()
        val query = exchange.requestURI.rawQuery?.split('&')?.associate {
            val (name, value) = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
            name to value
        }.orEmpty()
        val echo = mapOf(
            "method" to exchange.requestMethod,
            "path" to exchange.requestURI.path,
            "query" to query,
            "headers" to exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values[0] },
            "body" to exchange.requestBody.readBytes().toString(Charsets.UTF_8),
        )
        var bytes = json.toJson(echo).toByteArray(charset ?: Charsets.UTF_8)
        val declared = charset?.let { "; charset=${it.name()}" } ?: ""
        exchange.responseHeaders.add("Content-Type", "application/json$declared")
        if (gzip) {
            bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
            exchange.responseHeaders.add("Content-Encoding", "gzip")
        }
        exchange.sendResponseHeaders(statuses.poll() ?: 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
