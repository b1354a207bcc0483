/*
 * Success callback for an async request interceptor. It races the failure callback and
 * RequestInterceptorTimeout for one shared flag, stores the new Request as the shared result and
 * releases the latch a waiting caller blocks on.
 */
package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class RequestCallback(
    private val called: AtomicBoolean,
    private val result: AtomicReference<Any?>,
    private val http: JoHttp,
    private val timeoutTask: RequestInterceptorTimeout,
    private val latch: CountDownLatch,
) : (Request) -> Unit {
    override fun invoke(request: Request) {
        // Only treat the FIRST call from any async interceptor as the final result.
        if (called.compareAndSet(false, true)) {
            // The result reference is shared, so it may instead hold an Exception from the failure
            // path or the timeout.
            result.set(request)

            // Try to remove the timeout task from the CPU executor.
            http.executor.cpu.remove(Runnable { timeoutTask() })

            // Released last, so a waiter sees the stored Request.
            latch.countDown()
        }
    }
}
