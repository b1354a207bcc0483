package io.privonor.johttp

import android.util.Log
import unnamed.Thunk
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * One HTTP exchange: the request pipeline, the send over [HttpURLConnection], the response pipeline and the parse into
 * [type], retried per its [RetryPolicy]. The outcome reaches [onSuccess] or [onFailure] on the cpu executor.
 */
class Call(internal val http: JoHttp, internal val request: Request, internal val type: Class<*>) {

    internal enum class State { IDLE, RUNNING, CLEARED }

    internal val state = AtomicReference(State.IDLE)

    internal val pipeline: List<RequestStep> = http.requestSteps

    @Volatile
    private var successCallback: ((Response) -> Unit)? = null

    @Volatile
    private var failureCallback: ((HttpError) -> Unit)? = null

    private var policy: RetryPolicy = RetryPolicy.getNone()

    fun onSuccess(callback: (Response) -> Unit): Call = apply { successCallback = callback }

    fun onFailure(callback: (HttpError) -> Unit): Call = apply { failureCallback = callback }

    fun withRetry(policy: RetryPolicy): Call = apply { this.policy = policy }

    /** Starts the call; a second enqueue does nothing. */
    fun enqueue() {
        if (state.compareAndSet(State.IDLE, State.RUNNING)) {
            sendAttempt(1, { successCallback?.invoke(it) }, { failureCallback?.invoke(it) })
        }
    }

    internal fun clear() {
        state.set(State.CLEARED)
        successCallback = null
        failureCallback = null
    }

    internal fun sendAttempt(attempt: Int, onSuccess: (Response) -> Unit, onFailure: (HttpError) -> Unit) {
        submitOrReject(onFailure) { http.executor.io { runAttempt(attempt, onSuccess, onFailure) } }
    }

    private fun runAttempt(attempt: Int, onSuccess: (Response) -> Unit, onFailure: (HttpError) -> Unit) {
        val response = try {
            val prepared = PipelineStarter(this)() as Request
            val raw = applyResponsePipelineBlocking(exchange(prepared), http.responseSteps, CallStateGetter(this))
            Response(raw.statusCode, raw.headers, parse(raw.body))
        } catch (e: Exception) {
            if (state.get() == State.CLEARED) return
            val error = toHttpError(e)
            submitOrReject(onFailure) {
                if (attempt < policy.maxAttempts && policy.shouldRetry(attempt, error)) {
                    http.executor.cpu(policy.backoff(attempt), RetryScheduler(this, attempt, onSuccess, onFailure))
                } else {
                    http.executor.cpu(ErrorDelivery(onFailure, error, this))
                }
            }
            return
        }
        submitOrReject(onFailure) { http.executor.cpu(ResponseDelivery(onSuccess, response, this)) }
    }

    private inline fun submitOrReject(noinline onFailure: (HttpError) -> Unit, submit: () -> Unit) {
        try {
            submit()
        } catch (e: RejectedExecutionException) {
            RejectionDelivery(onFailure, e, this)()
        }
    }

    internal fun applyRequestPipelineBlocking(request: Request, pipeline: List<RequestStep>, state: Thunk): Request =
        runPipeline(request, pipeline, state) { step, current ->
            when (step) {
                is RequestInterceptorStep -> step.interceptor(current)
                is AsyncRequestInterceptorStep -> awaitAsyncStep { completed, result, latch ->
                    val timeout = RequestInterceptorTimeout(completed, result, step, latch)
                    http.executor.cpu(step.timeout, timeout)
                    val onFailure = RequestFailureCallback(completed, result, http, timeout, latch)
                    step.interceptor(current, RequestCallback(completed, result, http, timeout, latch), onFailure)
                }
            }
        }

    private fun applyResponsePipelineBlocking(response: RawResponse, pipeline: List<ResponseStep>, state: Thunk) =
        runPipeline(response, pipeline, state) { step, current ->
            when (step) {
                is ResponseInterceptorStep -> step.interceptor(current)
                is AsyncResponseInterceptorStep -> awaitAsyncStep { completed, result, latch ->
                    val timeout = ResponseInterceptorTimeout(completed, result, step, latch)
                    http.executor.cpu(step.timeout, timeout)
                    val onFailure = ResponseFailureCallback(completed, result, http, timeout, latch)
                    step.interceptor(current, ResponseCallback(completed, result, http, timeout, latch), onFailure)
                }
            }
        }

    /** Runs the steps in order, stopping with a CancellationException once the call is cleared. */
    private fun <T, S> runPipeline(input: T, pipeline: List<S>, state: Thunk, apply: (S, T) -> T): T {
        var current = input
        for (step in pipeline) {
            checkActive(state)
            current = apply(step, current)
        }
        checkActive(state)
        return current
    }

    /** Starts an async step and waits for its first outcome: a result, an exception or the timeout's exception. */
    private fun <T> awaitAsyncStep(start: (AtomicBoolean, AtomicReference<Any?>, CountDownLatch) -> Unit): T {
        val result = AtomicReference<Any?>()
        val latch = CountDownLatch(1)
        start(AtomicBoolean(false), result, latch)
        latch.await()
        val outcome = result.get()
        if (outcome is Exception) throw outcome
        @Suppress("UNCHECKED_CAST")
        return outcome as T
    }

    private fun checkActive(state: Thunk) {
        if (state() == State.CLEARED) throw CancellationException("Call was cleared")
    }

    private fun exchange(request: Request): RawResponse {
        val url = http.baseUrl?.resolve(request.url) ?: request.url.toString()
        val body = bodyOf(request)
        if (http.curlLoggingEnabled) Log.d(TAG, curl(url, request, body))
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method.name
            connection.connectTimeout = (request.connectTimeout ?: http.defaultTimeout).toMillis().toInt()
            connection.readTimeout = (request.readTimeout ?: http.defaultTimeout).toMillis().toInt()
            connection.setRequestProperty("Accept-Encoding", "gzip")
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                val (bytes, contentType) = body
                if (contentType != null && request.headers.keys.none { it.equals(CONTENT_TYPE, ignoreCase = true) }) {
                    connection.setRequestProperty(CONTENT_TYPE, contentType)
                }
                connection.doOutput = true
                connection.outputStream.use { it.write(bytes) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val charset = connection.parseCharset() ?: request.charset
            val text = wrapIfGzip(stream, connection.contentEncoding)?.use { String(it.readBytes(), charset) } ?: ""
            if (status !in 200..299) throw HttpError.Status(status, text)
            // The status line is kept under the null key; it is not a header.
            return RawResponse(status, connection.headerFields.filterKeys { it != null }.mapKeys { it.key!! }, text)
        } finally {
            connection.disconnect()
        }
    }

    /** The bytes to send and their content type, or null for a request without a body. */
    private fun bodyOf(request: Request): Pair<ByteArray, String?>? {
        if (request !is Request.WithBody) return null
        return when (val body = request.body) {
            is Request.Body.Json<*> -> {
                http.moshi.adapter<Any>(body.type as Type).toJson(body.value).toByteArray(request.charset) to
                    "application/json; charset=${request.charset.name()}"
            }
            is Request.Body.Bytes -> body.bytes to body.contentType
            Request.Body.Empty -> null
        }
    }

    private fun parse(body: String): Any? = when (type) {
        EmptyResponse::class.java -> EmptyResponse
        String::class.java -> body
        else -> try {
            http.moshi.adapter<Any>(type).fromJson(body)
        } catch (e: Exception) {
            throw HttpError.Parsing(e)
        }
    }

    private fun toHttpError(e: Exception): HttpError = when (e) {
        is HttpError -> e
        is SocketTimeoutException -> HttpError.Timeout(e)
        is IOException -> HttpError.Network(e)
        else -> HttpError.Unknown(e)
    }

    private fun curl(url: String, request: Request, body: Pair<ByteArray, String?>?): String = buildString {
        append("curl -X ").append(request.method.name)
        request.headers.forEach { (name, value) -> append(" -H '").append(name).append(": ").append(value).append("'") }
        if (body != null) append(" --data '").append(String(body.first, request.charset)).append("'")
        append(" '").append(url).append("'")
    }

    private companion object {
        const val TAG = "JoHttp"
        const val CONTENT_TYPE = "Content-Type"
    }
}
