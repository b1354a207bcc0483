/*
 * Tests the JoHttp client against a local echo server that answers with the method, path, query,
 * headers and body it received, parsed into Echo. send builds a Call with a retry policy, enqueues
 * it and waits for the first outcome: the parsing thread's name paired with the echo body, or the
 * failure. The tests cover request encoding, gzip and charset decoding, which statuses are
 * retried, and sync and async interceptors, including one that never answers.
 */
package io.privonor.johttp

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.executor.JoExecutorScope
import io.privonor.utils.millis
import loopback.EchoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class JoHttpTest {
    class Item(val name: String)
    class Echo(
        val method: String, val path: String, val query: Map<String, String>,
        val headers: Map<String, String>, val body: String,
    )

    private val server = EchoServer()
    /**
     * The error handler ignores everything, so failures reach the tests only through onFailure.
     */
    private val scope = JoExecutorScope.create("h", 2) { _, _, _ -> }
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val http = JoHttp.Builder(scope, moshi).baseUrl(server.url).build()
    private val outcomes = LinkedBlockingQueue<Any>()

    @After
    fun tearDown() {
        scope.shutdown()
        server.close()
    }

    /**
     * The default policy retries nothing, so one attempt is made.
     */
    private fun send(client: JoHttp, request: Request, policy: RetryPolicy = RetryPolicy.getNone()): Any {
        Call(client, request, Echo::class.java).withRetry(policy)
            .onSuccess { outcomes.add(Thread.currentThread().name to it.body) }
            .onFailure { outcomes.add(it) }
            .enqueue()
        return outcomes.poll(30, SECONDS)!!
    }

    /**
     * The query value holds a space and an ampersand and the body a non-ASCII letter, so both
     * encodings are checked when they come back unchanged.
     */
    private fun post() = Request.postJson(Url.builder().withPath("/items").withQuery("q", "a b&c").build(), Item("é"))

    @Test
    fun postReachesServerAndItsAnswerIsParsedOnCpu() {
        // The returned client adds the X-Trace header to every request it sends.
        val traced = http.withRequestInterceptor { it.withHeader("X-Trace", "7") }
        val (thread, echo) = send(traced, post()) as Pair<*, *>
        // The answer is parsed on the first cpu thread of scope h.
        assertEquals("h-cpu-1", thread)
        echo as Echo
        val sent = listOf(echo.method, echo.path, echo.query, echo.body)
        assertEquals(listOf("POST", "/items", mapOf("q" to "a b&c"), """{"name":"é"}"""), sent)
        assertEquals("7", echo.headers["x-trace"])
        assertEquals("application/json; charset=UTF-8", echo.headers["content-type"])
    }

    @Test
    fun gzipAndDeclaredCharsetAreRead() {
        // The server compresses its answer and encodes it in UTF-16; the body still decodes to the
        // same JSON, and the request advertised gzip.
        server.gzip = true
        server.charset = Charsets.UTF_16
        val echo = (send(http, post()) as Pair<*, *>).second as Echo
        assertEquals("""{"name":"é"}""", echo.body)
        assertEquals("gzip", echo.headers["accept-encoding"])
    }

    @Test
    fun serverErrorsAreRetriedPerPolicyAndOtherFailuresAreNot() {
        // 503, then 500, then the normal answer: exponential(3) allows three attempts, and the
        // third succeeds.
        server.statuses.addAll(listOf(503, 500))
        assertTrue((send(http, post(), RetryPolicy.exponential(3)) as Pair<*, *>).second is Echo)
        assertEquals(3, server.hits.getAndSet(0))
        // 404 is not retried and comes back as HttpError.Status.
        server.statuses.add(404)
        assertEquals(404, (send(http, post(), RetryPolicy.exponential(3)) as HttpError.Status).statusCode)
        // exponential(2) allows two attempts, 502 then 503, so the last status is returned and
        // hits rise from 1 to 3.
        server.statuses.addAll(listOf(502, 503))
        assertEquals(503, (send(http, post(), RetryPolicy.exponential(2)) as HttpError.Status).statusCode)
        assertEquals(3, server.hits.get())
        scope.shutdown()
        // After shutdown the enqueue is refused, and the RejectedExecutionException arrives
        // wrapped in HttpError.Unknown.
        assertTrue((send(http, post()) as HttpError.Unknown).cause is RejectedExecutionException)
    }

    @Test
    fun asyncInterceptorsChangeTheExchangeAndOneThatNeverAnswersTimesOut() {
        // Builder interceptors run before those added with with: both headers arrive, and the path
        // is rewritten from /items to /b and then to /bw, which shows the order.
        val async = JoHttp.Builder(scope, moshi).baseUrl(server.url)
            .addAsyncRequestInterceptor { r, ok, _ -> ok(r.withHeader("X-A", "1")) }
            .addAsyncResponseInterceptor { r, ok, _ -> ok(RawResponse(r.statusCode, r.headers, r.body.replace("/items", "/b"))) }
            .build()
            .withAsyncRequestInterceptor { r, ok, _ -> ok(r.withHeader("X-B", "2")) }
            .withAsyncResponseInterceptor { r, ok, _ -> ok(RawResponse(r.statusCode, r.headers, r.body.replace("/b", "/bw"))) }
        val echo = (send(async, post()) as Pair<*, *>).second as Echo
        assertEquals(listOf("1", "2", "/bw"), listOf(echo.headers["x-a"], echo.headers["x-b"], echo.path))
        server.hits.set(0)

        // This interceptor never calls ok or fail, so after 100 ms the call fails with a Timeout
        // and no request reaches the server.
        val stuck = http.withAsyncRequestInterceptor(100L.millis()) { _, _, _ -> }
        val error = send(stuck, post()) as HttpError.Timeout
        assertEquals("Async interceptor timed out after 100ms", error.message)
        assertEquals(0, server.hits.get())
    }
}
