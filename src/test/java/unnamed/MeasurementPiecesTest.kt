/*
 * Tests measurement-service tasks against a MeasurementHolder whose clock lambda reads the mutable
 * now field, so each test can move time forward. The holder's remote client records every call and
 * refuses work while it is unconnected. The RemoteService used here answers each call by handing
 * the request straight back to its waiter. Assertions read the stored preferences, the client's
 * recorded calls and the service log lines, each of which starts with a level letter.
 */
package unnamed

import android.os.Looper
import android.os.RemoteException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeasurementPiecesTest {
    private var now = 1_000_000L
    private val service = MeasurementHolder(RuntimeEnvironment.getApplication(), Looper.getMainLooper()) { now }
    private val client = service.remoteService
    private val remote = RemoteService { w, p -> w.onResult(p) }
    private val log = service.log.lines

    @Test
    fun dmaConsentFromAnEqualOrHigherSourceIsSavedAndSentALowerOneIgnored() {
        // Runs one DMA consent update from the given source through a fresh ConsentManager.
        val dma = { source: Int, value: String -> DmaConsentRunnable(ConsentManager(service), ConsentSettings(source, value)).run() }
        dma(-10, "granted")
        client.connect(remote)
        dma(-10, "denied")
        // Source 30 counts as lower precedence than -10, so it is only logged as a warning; the
        // equal source -10 replaced the stored value and, now that the client is connected, sent
        // "update false" and "dma".
        dma(30, "granted")
        assertEquals("-10:denied", service.storage.preferences.getString("dma_consent_settings", null))
        assertEquals(listOf("update false", "dma"), client.calls)
        assertEquals("W Lower precedence consent source ignored, proposed source: 30", log.last())
    }

    @Test
    fun anEventGoesToAConnectedServiceAndIsDroppedWithoutOne() {
        val send = { EventSendTask(client, false, EventRequest("open"), true, EventPayload(ByteArray(3)), null).run() }
        // Before connect the event is discarded with an error log and the client records nothing.
        send()
        assertEquals(listOf("E Discarding data. Failed to send event to service"), log)
        assertTrue(client.calls.isEmpty())
        client.connect(remote)
        send()
        assertEquals(listOf("event open null", "sent"), client.calls)
    }

    @Test
    fun sessionIdNeedsConsentAnUnexpiredSessionAndAnId() {
        val state = service.measurement.persistState
        val callback = SessionIdCallback()
        val deliver = { SessionIdDelivery(service, callback).run() }
        // The first call has no analytics consent, so it delivers null and logs the consent
        // message.
        deliver()
        state.consent.granted += ConsentType.ANALYTICS_STORAGE
        state.lastActiveMillis = now
        // With consent and recent activity but no stored id, the result is still null.
        deliver()
        state.storedSessionId.set(12345)
        deliver()
        // Moving the clock one millisecond past the session timeout expires the session, so the
        // stored 12345 is no longer delivered.
        now += state.sessionTimeoutMillis + 1
        deliver()
        assertEquals(listOf(null, null, 12345L, null), callback.delivered.map { it?.getLong("r") })
        callback.failure = RemoteException("dead")
        // A RemoteException thrown by the callback is caught and logged as an error instead of
        // propagating.
        deliver()
        assertEquals("I Analytics storage consent denied; will not get session id", log[0])
        assertTrue(log.last().startsWith("E getSessionId failed with exception"))
    }

    @Test
    fun retriesArePostedAndCancelledAndCancelClearsTheFlags() {
        val owner = ServiceComponent(service)
        val scheduler = RetryScheduler(owner)
        // Advances the main looper by 2000 ms so that posted retries run.
        val idle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)) }
        scheduler.scheduleRetry(500)
        idle()
        assertEquals(listOf(now to 500L), owner.retries.map { it.startMillis to it.delayMillis })
        // This retry is cancelled before the looper runs, so only the 500 ms one is recorded;
        // cancel also clears both pending flags and, with RETRY_TRIGGER_URIS enabled, retries the
        // two pending trigger URIs.
        scheduler.scheduleRetry(700)
        service.preferences.retryPending.set(true); owner.pending = true
        service.config.enabled += ConfigFlags.RETRY_TRIGGER_URIS; service.triggerUris.pending = 2
        scheduler.cancelRetry()
        idle()
        assertEquals(listOf(1, false, false, 2), listOf(owner.retries.size, service.preferences.retryPending.get(), owner.pending, service.triggerUris.retried))
    }
}
