/*
 * Exercises JoExecutorScope and AsyncCall: which threads run cpu, io and ui work, how uncaught
 * errors reach the scope handler, how ioWithTimeoutBlocking reports a value, a timeout or a
 * refusal, and that an AsyncCall delivers one outcome at most. Results come back through blocking
 * queues, so each assertion waits for the worker thread.
 */
package io.privonor.executor

import android.os.Looper
import io.privonor.utils.millis
import io.privonor.utils.seconds
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ExecutorsTest {
    private val errors = LinkedBlockingQueue<String>()
    /**
     * Each error becomes one line made of the type's class name, the thread name cut at its last
     * dash, and the message, for example "IoType t-io boom".
     */
    private val scope = JoExecutorScope.create("t", 2) { type, thread, e ->
        errors.add("${type::class.simpleName} ${thread.substringBeforeLast('-')} ${e.message}")
    }
    private val out = LinkedBlockingQueue<String>()

    @After
    fun tearDown() = scope.shutdown()

    /**
     * Runs the block on a common-pool thread and waits up to 5 seconds, because a direct call from
     * the test thread throws IllegalStateException, as the first assertion shows.
     */
    private fun <T> offMain(block: () -> T): T = CompletableFuture.supplyAsync(block).get(5, SECONDS)

    @Test
    fun tasksRunOnTheirExecutorsAndErrorsReachOnError() {
        scope.cpu { out.add(Thread.currentThread().name) }
        assertEquals("t-cpu-1", out.poll(5, SECONDS))
        scope.io { out.add(Thread.currentThread().name) }
        assertTrue(out.poll(5, SECONDS)!!.startsWith("t-io-"))
        scope.ui { out.add(Thread.currentThread().name) }
        // ui work is queued on the main looper and runs only when the test idles it, so the poll
        // without a timeout finds the name afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread.name, out.poll())
        scope.io { error("boom") }
        assertEquals("IoType t-io boom", errors.poll(5, SECONDS))
    }

    @Test
    fun ioWithTimeoutBlockingGivesValueTimeoutOrRefusal() {
        assertThrows(IllegalStateException::class.java) { scope.ioWithTimeoutBlocking(seconds(1)) { 1 } }
        assertEquals(42, offMain { scope.ioWithTimeoutBlocking(seconds(1)) { 42 } }.getOrNull())
        // The 50 ms limit expires long before the 5 s sleep ends, so the result carries a
        // TimeoutException.
        val late = offMain { scope.ioWithTimeoutBlocking(50L.millis()) { Thread.sleep(5_000) } }
        assertTrue(late.exceptionOrNull() is TimeoutException)
        scope.shutdown()
        // After shutdown the io work is refused, and the RejectedExecutionException comes back
        // inside the result instead of being thrown.
        assertTrue(offMain { scope.ioWithTimeoutBlocking(seconds(1)) { 1 } }.exceptionOrNull() is RejectedExecutionException)
    }

    @Test
    fun asyncCallDeliversOnlyTheFirstOutcome() {
        fun call() = AsyncCall<String>(scope, 200L.millis())
            .onSuccess { out.add("ok $it") }
            .onFailure { out.add("failed ${it.message}") }
        // The first outcome wins, so the later fail call is dropped.
        call().register { ok, fail -> ok("a"); fail(Exception("late")) }
        assertEquals("ok a", out.poll(5, SECONDS))
        call().register { _, _ -> throw IllegalStateException("thrown") }
        assertEquals("failed thrown", out.poll(5, SECONDS))
        // Neither callback is called, so the 200 ms limit produces the failure.
        call().register { _, _ -> }
        assertEquals("failed Timed out after 200ms", out.poll(5, SECONDS))
        // The call is cancelled before the 100 ms sleep ends, which suppresses both the success
        // and the timeout; the 500 ms poll shows that nothing arrives.
        call().register { ok, _ -> Thread.sleep(100); ok("b") }.cancel(false)
        assertNull(out.poll(500, TimeUnit.MILLISECONDS))
    }
}
