/*
 * Serves as the crash callback of an UncaughtExceptionHandler created with the "io.privonor"
 * string. For each crash it builds a JSON report of the SDK info and the exception's type, message
 * and stack trace, then posts it to /v1/errors.
 */
package io.privonor.core.net

import io.privonor.johttp.Call
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.Request
import io.privonor.utils.UncaughtExceptionHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/** Sends crashes that pass through the SDK's code to the backend; registered once the SDK is initialised. */
object ErrorReporter : (Pair<Thread, Throwable>) -> Unit {
    private val handler = UncaughtExceptionHandler("io.privonor", this)

    fun register() = handler.register()

    override fun invoke(crash: Pair<Thread, Throwable>) {
        val error = crash.second
        val exception = JSONObject()
            .put("type", error.javaClass.name)
            .put("value", error.message)
            .put("stacktrace", ThrowableJson(error).toJson())
        val report = JSONObject().put("sdk", SdkInfoPayload().toJson()).put("exception", exception)
        val post = Request.post(Request.stringToUrl("/v1/errors")) {
            body { bytes(report.toString().toByteArray(), "application/json") }
        }
        // The previous handler usually ends the process next, so the report gets a moment to go out.
        val done = CountDownLatch(1)
        Call(CoreDependencies.lazyPrivonorHttpClient.value, post, EmptyResponse::class.java)
            .onSuccess { done.countDown() }
            .onFailure { done.countDown() }
            .enqueue()
        // await gives up after three seconds even if the call never answers, so a hung request
        // holds the crashing thread for at most that long.
        done.await(3, TimeUnit.SECONDS)
    }
}
