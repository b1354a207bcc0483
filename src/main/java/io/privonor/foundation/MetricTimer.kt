/*
 * Times one operation from construction using the monotonic nanosecond clock. On finish, it builds
 * a MetricRecord with a random id, the elapsed nanoseconds, the success flag and a wall-clock
 * timestamp, then passes it to the consumer. cancel and finish both freeze the end time, and
 * whichever comes first wins, but only finish emits a record.
 */
package io.privonor.foundation

import io.privonor.monitoring.AsyncTimer
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.IdGenerator
import io.privonor.utils.now

internal class MetricTimer(
    private val metricName: MetricName,
    metricsBuilder: MetricRecordBuilder,
    private val onMetricIsReady: MetricRecordConsumer
) : AsyncTimer {
    private val startNanos = System.nanoTime()
    private var finishedNanos: Long? = null

    override val elapsedNanos: Long
        get() {
            // While the timer is running this reads a live value, for example a start of 1000 and
            // a current 4000 give 3000.
            val endNanos = finishedNanos ?: System.nanoTime()
            return endNanos - startNanos
        }
    override val isFinished: Boolean
        get() = finishedNanos != null

    override fun cancel() {
        if (isFinished) return
        finishedNanos = System.nanoTime()
    }

    override fun finish(success: Boolean) {
        if (isFinished) return
        val end = System.nanoTime().also { finishedNanos = it }
        val totalNanos = end - startNanos

        val record = MetricRecord(
            id = IdGenerator.generateRandomId(),
            metric = metricName.metric,
            value = totalNanos,
            flag = success,
            timestamp = now(),
        )
        onMetricIsReady(record)
    }
}
