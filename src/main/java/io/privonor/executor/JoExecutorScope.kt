package io.privonor.executor

import io.privonor.utils.Time
import io.privonor.utils.isMainThread
import unnamed.Thunk
import java.io.InterruptedIOException
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Unified threading scope.
 *
 * ### Golden rules — where each API must be called
 * - [cpu] / [cpu] — any thread; for CPU-bound work
 * - [io] / [io] — any thread; for blocking I/O
 * - [ui] / [ui] — any thread to call; task executes on the **main thread** only
 * - [ioWithTimeoutBlocking] — must **not** be called from the UI thread
 */
class JoExecutorScope private constructor(
    val cpu: JoExecutor,
    val io: JoExecutor,
    val ui: JoExecutor
) {

    /**
     * Submits [task] to the CPU pool. Safe to call from any thread; task runs off the main thread.
     */
    fun cpu(task: Thunk) {
        // An exception from task reaches onError through BaseExecutor.afterExecute, not the
        // caller.
        cpu.execute { runCpuTask(task) }
    }

    private fun runCpuTask(task: Thunk) {
        task()
    }

    /**
     * Submits [task] to the IO pool. Safe to call from any thread; task runs off the main thread.
     */
    fun io(task: Thunk) {
        io.execute { runIoTask(task) }
    }

    private fun runIoTask(task: Thunk) {
        task()
    }

    /**
     * Submits [task] to the UI executor. Safe to call from any thread; task **always** runs on the
     * Android main thread.
     */
    fun ui(task: Thunk) {
        ui.execute { runUiTask(task) }
    }

    private fun runUiTask(task: Thunk) {
        task()
    }

    fun cpu(delay: Time, task: Thunk) {
        cpu.schedule(delay, task)
    }

    fun io(delay: Time, task: Thunk) {
        io.schedule(delay, task)
    }

    fun ui(delay: Time, task: Thunk) {
        ui.schedule(delay, task)
    }

    /** Shuts down the cpu, io and ui executors. */
    fun shutdown() {
        cpu.shutdown()
        io.shutdown()
        ui.shutdown()
    }

    /**
     * Submits [task] to the IO pool, bounded by [timeout]. Safe to call from any thread.
     *
     * - [shouldInterrupt] (default `false`) controls cancellation behavior:
     *   - `true`  — `future.cancel(true)` on timeout and ensures interrupt-safe execution.
     *   - `false` — cooperative only; timed-out task may continue running after cancellation.
     * - [whenCancelled] is invoked on a CPU thread if the IO task does not complete within [timeout].
     */
    fun ioWithTimeout(timeout: Time, shouldInterrupt: Boolean = false, whenCancelled: Thunk? = null, task: Thunk) {
        // The interrupt and cancellation exceptions are swallowed here, so a task stopped by the
        // timeout is not reported to onError as a failure. The interrupt flag is set again for the
        // pool thread.
        val ioTask: Thunk = if (shouldInterrupt) {
            {
                try {
                    task()
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                } catch (e: InterruptedIOException) {
                    Thread.currentThread().interrupt()
                } catch (e: CancellationException) {
                    // Cancellation is swallowed.
                }
            }
        } else {
            task
        }
        val future = io.submit(Runnable { runIoTimedTask(ioTask) })
        // The check runs on the single CPU thread. A long CPU task ahead of it delays the timeout.
        cpu.schedule(timeout) {
            if (!future.isDone) {
                if (shouldInterrupt) {
                    future.cancel(true)
                }
                // whenCancelled fires even when shouldInterrupt is false, while the task may still
                // be running.
                whenCancelled?.invoke()
            }
        }
    }

    /**
     * Runs [task] on the IO pool, **blocks** the calling thread until it completes or [timeout]
     * elapses, and returns a [Result].
     *
     * - Must **not** be called from the main thread; throws [IllegalStateException] if it is.
     * - Timeout returns `Result.failure(e)` where [e] is a [TimeoutException].
     * - [shouldInterrupt] (default `true`) cancels and
     *   interrupts the IO task on timeout; `false` leaves it running.
     * - With [shouldInterrupt], [InterruptedException] / [InterruptedIOException] inside [task] are
     *   caught: the IO thread's interrupt flag is restored and a failure with a
     *   [CancellationException] is returned.
     * - [CancellationException] (task or via future) passes through as `Result.failure`.
     */
    fun <R> ioWithTimeoutBlocking(
        timeout: Time,
        shouldInterrupt: Boolean = true,
        task: () -> R,
    ): Result<R> {
        // future.get blocks the caller for up to timeout, which would stall the main thread.
        check(!isMainThread()) { "ioWithTimeoutBlocking must not be called from the UI thread" }
        val callable: Callable<Any?> = when (shouldInterrupt) {
            // Interruptible path: interrupts inside the task become a CancellationException.
            true -> Callable { runInterruptibly(task) }
            // Non-interruptible path: exceptions propagate as-is — no special catching needed.
            false -> Callable { runCallable(task) }
        }
        // A shut-down pool rejects the submit. That becomes a failure Result instead of an
        // exception.
        val future = try {
            io.submit(callable)
        } catch (e: RejectedExecutionException) {
            return Result.failure(e)
        }
        return try {
            val raw: R = @Suppress("UNCHECKED_CAST") (future.get(timeout.toMillis(), TimeUnit.MILLISECONDS) as R)
            Result.success(raw)
        } catch (e: TimeoutException) {
            // Without interrupt the task keeps occupying an IO thread after the caller has given
            // up.
            if (shouldInterrupt) future.cancel(true)
            Result.failure(e)
        } catch (e: CancellationException) {
            Result.failure(e)
        } catch (e: InterruptedException) {
            // future.get clears the caller's interrupt flag when it throws, so it is set again
            // here.
            Thread.currentThread().interrupt()
            Result.failure(e)
        } catch (e: ExecutionException) {
            // Unwrapping gives the caller the task's own exception. A CancellationException from
            // runInterruptibly arrives here and comes out as itself.
            Result.failure(e.cause ?: e)
        }
    }

    private fun runIoTimedTask(task: Thunk) {
        task()
    }

    companion object {

        /**
         * Creates a [JoExecutorScope] whose CPU pool has one thread and whose IO pool has
         * [poolSize] core threads. Thread factories are named `<namePrefix>-cpu` and `<namePrefix>-io`.
         * [onError] is forwarded to all three executors.
         */
        fun create(
            namePrefix: String,
            poolSize: Int = maxOf(2, Runtime.getRuntime().availableProcessors()),
            onError: (type: JoExecutor.Type, threadName: String, error: Throwable) -> Unit
        ): JoExecutorScope {
            val cpuFactory = ThreadFactories.named("$namePrefix-cpu")
            val ioFactory  = ThreadFactories.named("$namePrefix-io")
            val uiLabel   = "$namePrefix-ui"

            // One CPU thread means CPU tasks, including every timeout check, run one at a time in
            // order.
            val cpuEx = JoExecutor(CpuType, 1, onError).apply { setThreadFactory(cpuFactory) }
            val ioEx  = JoExecutor(IoType, poolSize, onError).apply { setThreadFactory(ioFactory) }
            // UI errors are reported with the UI type and the UI label plus the current thread name.
            val uiEx  = MainThreadExecutor(onError = { _, _, e ->
                onError(UiType, "$uiLabel (${Thread.currentThread().name})", e)
            })

            return JoExecutorScope(cpuEx, ioEx, uiEx)
        }

        private fun runCallable(task: () -> Any?): Any? {
            return task()
        }

        /**
         * Converting interrupts into CancellationException lets ioWithTimeoutBlocking report them
         * as cancellation, not as an ordinary task error.
         */
        private fun runInterruptibly(task: () -> Any?): Any? {
            return try {
                task()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw CancellationException("Interrupted").also { it.initCause(e) }
            } catch (e: InterruptedIOException) {
                Thread.currentThread().interrupt()
                throw CancellationException("Interrupted I/O").also { it.initCause(e) }
            }
        }
    }
}
