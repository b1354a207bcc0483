/*
 * Shuts an executor down and blocks until every task has ended, however often the waiting thread
 * is interrupted.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** Shuts an executor down and waits for its tasks to finish, as `ExecutorService.close()` does on newer JDKs. */
object ExecutorShutdown {
    fun shutdown(executor: ExecutorService) {
        if (executor.isTerminated) return
        executor.shutdown()
        var interrupted = false
        while (!executor.isTerminated) {
            try {
                // The one-day timeout only bounds each wait; the loop keeps waiting until the
                // executor has terminated.
                executor.awaitTermination(1L, TimeUnit.DAYS)
            } catch (e: InterruptedException) {
                // The first interrupt escalates to shutdownNow to cancel running tasks; later
                // interrupts are ignored until the executor ends.
                if (!interrupted) {
                    executor.shutdownNow()
                    interrupted = true
                }
            }
        }
        // The swallowed interrupt is restored so that callers can still see it.
        if (interrupted) Thread.currentThread().interrupt()
    }
}
