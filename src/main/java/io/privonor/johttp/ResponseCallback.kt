/*
 * Completes the wait on an asynchronous response interceptor when a raw response arrives. It races
 * ResponseInterceptorTimeout over the shared flag, result slot and latch. Whichever side flips the
 * flag first stores its value and releases the waiter.
 */
package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class ResponseCallback(
    private val completed: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val client: JoHttp,
    private val timeoutTask: ResponseInterceptorTimeout,
    private val latch: CountDownLatch
) : (RawResponse) -> Unit {

    override fun invoke(response: RawResponse) {
        // If the timeout already won, this call does nothing, so a late response never overwrites
        // the exception.
        if (completed.compareAndSet(false, true)) {
            result.set(response)

            client.executor.cpu.remove(Runnable { timeoutTask() })

            // Released only after the result is stored, so the waiter sees the response.
            latch.countDown()
        }
    }
}
