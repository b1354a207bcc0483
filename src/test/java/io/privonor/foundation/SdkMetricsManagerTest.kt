/*
 * Tests the metrics manager built by ServiceFactory. Records go into a Storage-backed cache and
 * are uploaded as a batch to the local offerwall server's metrics endpoint, and the cache is
 * emptied only after a successful upload. Every request passes through a latch, so a test can hold
 * an upload in flight, and the remote-config flag can switch sending off. Further tests cover the
 * age cut-off when cached records are loaded, a flush on going to the background with a flush
 * chain started on the foreground, and timers that emit one record.
 */
package io.privonor.foundation

import android.app.Activity
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.model.MetricRecord
import io.privonor.storage.Storage
import io.privonor.utils.days
import io.privonor.utils.moshi.TimeAdapter
import io.privonor.utils.now
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.offerwall.OfferwallServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class SdkMetricsManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().add(TimeAdapter()).add(KotlinJsonAdapterFactory()).build()
    private val storage = Storage(app, moshi)
    private val scope = JoExecutorScope.create("m") { _, _, e -> e.printStackTrace() }
    // The offerwall backend replacement the SDK talks to takes the metric batches too.
    private val server = OfferwallServer()
    private val endpoint = server.metrics
    // Requests wait here while a test holds the gate shut.
    @Volatile private var gate = CountDownLatch(0)
    /**
     * Each request blocks on whichever latch gate holds. A count of zero passes at once, and a
     * test swaps in a count of one to hold a batch until it counts down.
     */
    private val http = JoHttp.Builder(scope, moshi).baseUrl(server.baseUrl).addRequestInterceptor { gate.await(); it }.build()
    /**
     * The getter below reads this field on every access, so a change is seen by the next read.
     */
    private var enabled = true
    private val info = object : SDKMonitoringMetadataProvider {
        // The null hash appears in the batch label as an empty string, as the first test checks.
        override fun getSDKHash(): String? = null
        override fun getWrapper() = "unity"
        override fun getSDKVersion() = "1.0.0"
        override fun getOSVersion() = "15"
        override fun getPlatform() = "android"
    }
    private val config = object : SDKMonitoringRemoteConfigProvider {
        override val enableSDKMetrics get() = enabled
    }
    /**
     * Invoking the factory builds the manager on the same storage, http client, scope and config
     * as the fields above.
     */
    private val manager = ServiceFactory(storage, http, info, AppStateNotifier(app), scope, config)()
    private val done = LinkedBlockingQueue<Any>()

    @After
    fun tearDown() {
        server.close()
        // The cpu executor is stopped with shutdownNow, which interrupts running tasks, before the
        // scope itself shuts down.
        scope.cpu.shutdownNow()
        scope.shutdown()
    }

    /**
     * Reads the persisted list under the cache key, or an empty list when nothing is stored.
     */
    private fun stored() = storage.getObjectList("sdk-metrics-cache", MetricRecord::class.java, emptyList())

    /**
     * Records n metrics valued 0 to n-1, with flag true only on the first. Each call passes a
     * callback that adds "sent", and the tests expect it to fire when an upload succeeds.
     */
    private fun record(n: Int) = repeat(n) { manager.recordMetric(MetricName("load"), it.toLong(), it == 0) { done.add("sent") } }

    /**
     * Checks every 10 ms. The inner check throws IllegalStateException once 5 seconds pass without
     * success.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.nanoTime() + SECONDS.toNanos(5)
        while (!check()) check(System.nanoTime() < end).also { Thread.sleep(10) }
    }

    @Test
    fun theHundredthRecordFlushesOneLabelledBatchAndEmptiesTheCache() {
        // 99 records stay cached and unsent; the hundredth reaches the batch size and triggers the
        // upload.
        record(99)
        assertEquals(99, stored().size)
        assertTrue(endpoint.batches.isEmpty())
        record(1)
        assertEquals("sent", done.poll(5, SECONDS))
        val metrics = endpoint.batches.single().getJSONArray("metrics")
        assertEquals(100, metrics.length())
        val first = metrics.getJSONObject(0)
        // The first entry has value 0 and flag true, because record sets the flag only for index
        // 0.
        assertEquals(listOf("load", true, 0), listOf(first["metric"], first["flag"], first["value"]))
        val label = first.getJSONObject("label")
        assertEquals(listOf("", "unity", "1.0.0", "15", "android"),
            listOf("sdkHash", "wrapper", "sdkVersion", "osVersion", "platform").map(label::get))
        assertEquals(emptyList<MetricRecord>(), manager.metricsStore.records)
        assertEquals(emptyList<MetricRecord>(), stored())

        // Records made while a batch is in flight start no second upload and stay cached after it.
        endpoint.batches.clear()
        // With the gate shut, the hundredth of these 103 records starts an upload that blocks, and
        // records 100 to 102 arrive while it is in flight.
        gate = CountDownLatch(1)
        record(103)
        gate.countDown()
        assertEquals("sent", done.poll(5, SECONDS))
        assertEquals(100, endpoint.batches.poll(5, SECONDS).getJSONArray("metrics").length())
        // Only the uploaded 100 records are removed, and the three later ones, valued 100 to 102,
        // stay cached.
        assertEquals(listOf(100L, 101L, 102L), stored().map { it.value })
        // No second batch follows within 200 ms.
        assertNull(endpoint.batches.poll(200, MILLISECONDS))
    }

    @Test
    fun nothingIsSentWhileDisabledAndAFailedBatchStaysCached() {
        enabled = false
        // With sending disabled, 100 records trigger no upload at the batch size or on an explicit
        // flush, and neither callback runs.
        record(100)
        manager.flushMetrics({ done.add("ok") }, { done.add(it) })
        assertTrue(endpoint.batches.isEmpty() && done.isEmpty())
        enabled = true
        // The next metrics request answers 503, so the flush fails with an HttpFailure and all 100
        // records stay in storage.
        endpoint.answerNext(503)
        manager.flushMetrics({ done.add("ok") }, { done.add(it) })
        assertTrue(done.poll(5, SECONDS) is HttpFailure)
        assertEquals(100, endpoint.batches.single().getJSONArray("metrics").length())
        assertEquals(100, stored().size)
    }

    @Test
    fun recordsOlderThanSevenDaysAreDroppedOnLoad() {
        // A record one second older than seven days is dropped and one six days old is kept.
        // Loading also writes the trimmed list back to storage.
        val old = MetricRecord("old", "m", 1, true, now().minus(days(7)).minusSeconds(1))
        val recent = MetricRecord("recent", "m", 2, false, now().minus(days(6)))
        storage.setObjectList("sdk-metrics-cache", listOf(old, recent), MetricRecord::class.java)
        assertEquals(listOf(recent), MetricsCache(storage).records)
        assertEquals(listOf(recent), stored())
    }

    @Test
    fun backgroundFlushesAndForegroundStartsThePeriodicFlush() {
        record(2)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Setting up the activity brings the app to the foreground, which starts a flush chain
        // identified by lastFlushTime.
        val firstChain = manager.lastFlushTime!!
        // Stopping the activity sends the two cached records at once.
        activity.stop()
        assertEquals(2, endpoint.batches.poll(5, SECONDS).getJSONArray("metrics").length())
        // Running the first chain's task after the background flush clears lastFlushTime, which
        // ends that chain.
        MetricsFlushTask(manager, firstChain)()
        assertNull(manager.lastFlushTime)
        waitFor { manager.metricsStore.records.isEmpty() }
        record(1)
        activity.restart()
        val chain = manager.lastFlushTime!!
        // The 2 ms sleep lets the next flush time come out strictly greater than chain.
        Thread.sleep(2)
        MetricsFlushTask(manager, chain)()
        assertEquals(1, endpoint.batches.poll(5, SECONDS).getJSONArray("metrics").length())
        // A task of the current chain uploads the cached record and moves lastFlushTime forward.
        assertTrue(manager.lastFlushTime!! > chain)
    }

    @Test
    fun aTimerEmitsOneRecordAndIgnoresLaterEnds() {
        val timer = manager.startTimer(MetricName("init"))
        // Only the first finish counts: the second finish and the cancel are ignored, and a timer
        // cancelled before finishing stores nothing.
        timer.finish(false)
        timer.finish(true)
        timer.cancel()
        manager.startTimer(MetricName("cancelled")).cancel()
        val only = stored().single()
        // The stored value is the timer's elapsedNanos, and the stored flag comes from the first
        // finish.
        assertEquals(listOf("init", false, timer.elapsedNanos), listOf(only.metric, only.flag, only.value))
    }
}
