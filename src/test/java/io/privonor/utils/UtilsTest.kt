/*
 * Tests for the utils layer: the advertising-id provider and its storage cache, ActivityTracker
 * waiting for a resumed activity, MultiStageLifecycleCompletableStep's combined result, MD5 hex
 * output, the crash handler's filtering and chaining, and the Moshi adapters that keep number
 * kinds and raw JSON text. Each test builds its own objects. Only the crash test touches
 * process-wide state, and it restores the previous default handler before it asserts.
 */
package io.privonor.utils

import android.app.Activity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.executor.JoExecutorScope
import io.privonor.logger.*
import io.privonor.storage.Storage
import io.privonor.utils.moshi.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun advertisingIdIsStoredAndCachedOrNullWithLoggedError() {
        val scope = JoExecutorScope.create("gps", 1) { _, _, _ -> }
        val storage = Storage(app, Moshi.Builder().build())
        // The logger gets a block that runs each task at once, so listeners record an error before
        // the next assertion reads logged.
        val logger = JoeLogger { it.run() }
        val logged = mutableListOf<String?>().also { list -> logger.addListener { list.add(it.throwable?.message) } }
        val provider = GooglePlayServicesDataProvider(app, storage, scope, LogConfig(logger, LogTag("gps")))
        // The lookup fails with this IOException, so the provider returns null and its message
        // shows up in logged.
        AdvertisingIdClient.setFailure(IOException("no services"))
        // Runs the lookup on another thread and waits at most 5 s for it.
        val lookUp = { CompletableFuture.supplyAsync { provider.getAdvertisingId() }.get(5, SECONDS) }
        assertNull(lookUp())
        assertTrue("no services" in logged)
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("ad-1", false))
        assertEquals("ad-1", lookUp())
        // Lets tasks queued on scope.cpu before this empty one run first, so the provider built
        // next can find the id in storage.
        scope.cpu.submit {}.get(5, SECONDS)
        val seeded = GooglePlayServicesDataProvider(app, storage, scope)
        // The first provider returns its cached id and the second one, built afterwards on the
        // same storage, starts with the same id.
        assertEquals(listOf("ad-1", "ad-1"), listOf(provider, seeded).map { it.getCachedAdvertisingId() })
        scope.shutdown()
    }

    @Test
    fun runWithActivityWaitsForAResumedActivity() {
        val tracker = ActivityTracker(app)
        val ran = mutableListOf<Activity>()
        // No activity is resumed yet, so this block must wait until first resumes.
        tracker.runWithActivity { ran.add(it) }
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause()
        // first is paused but second is resumed, so this block runs with second. Each block runs
        // exactly once.
        tracker.runWithActivity { ran.add(it) }
        assertEquals(listOf(first.get(), second.get()), ran)
    }

    private enum class Stage { A, B, C }
    private enum class NoStage

    @Test
    fun multiStageStepGivesTheFirstFailureInStageOrder() {
        val step = MultiStageLifecycleCompletableStep(Stage::class)
        val overall = mutableListOf<TaskCompletionResult>()
        step.wait { overall.add(it) }
        val b = TaskCompletionResult.Failure(IOException("b"))
        // Trace: C fails, B fails with b, B then reports Success, and A succeeds last. The result
        // is b, because B comes before C in enum order and B's later Success does not replace its
        // failure.
        step.complete(Stage.C, TaskCompletionResult.Failure())
        step.complete(Stage.B, b)
        step.complete(Stage.B, TaskCompletionResult.Success)
        step.complete(Stage.A, TaskCompletionResult.Success)
        // One overall result, delivered only once every stage has completed.
        assertEquals(listOf(b), overall)
        // An enum with no constants has no stages and is rejected.
        assertThrows(IllegalArgumentException::class.java) { MultiStageLifecycleCompletableStep(NoStage::class) }
    }

    @Test
    fun digestsKeepLeadingZeros() {
        // The expected digest starts with a 0 and is 32 characters long, so dropping leading zero
        // digits would fail here.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", "a".toMd5())
    }

    @Test
    fun crashHandlerReportsOnlyOwnCrashesAndAlwaysChains() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val (chained, reported) = mutableListOf<Throwable>() to mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> chained.add(e) }
        val handler = UncaughtExceptionHandler("io.privonor") { reported.add(it.second) }
        handler.register()
        // Registered twice, yet each crash reaches the earlier handler once, as chained shows.
        handler.register()
        val frames = arrayOf(StackTraceElement("com.other.X", "m", null, 1))
        val a = RuntimeException("a").apply { stackTrace = frames }
        val b = RuntimeException("b", a).apply { stackTrace = frames }
        // a and b are each other's cause, so the handler's walk over causes must end on a cycle.
        a.initCause(b)
        // own's frames are replaced, but its cause is created inside this test class, so that
        // cause's frames fall under the io.privonor prefix. a and b have only com.other frames and
        // are not reported.
        val own = RuntimeException("own", RuntimeException("cause")).apply { stackTrace = frames }
        listOf(a, own).forEach { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), it) }
        Thread.setDefaultUncaughtExceptionHandler(previous)
        assertEquals(listOf(own), reported)
        assertEquals(listOf(a, own), chained)
    }

    /**
     * KotlinJsonAdapterFactory is added last so the two custom factories are consulted before it
     * for Any and RawJson.
     */
    private val moshi = Moshi.Builder().add(AnyNumberPreservingFactory()).add(RawJsonAdapterFactory())
        .addLast(KotlinJsonAdapterFactory()).build()

    class Envelope(val raw: RawJson)

    @Test
    fun untypedNumbersKeepTheirKindAtEveryDepth() {
        val parsed = moshi.adapter(Any::class.java).fromJson("""{"a":1,"b":1.5,"c":[2,1e3],"d":99999999999999999999}""")
        // Trace: 1 becomes Long and 1.5 Double. 1e3 is a Double 1000.0 because of its exponent,
        // and the 20-digit integer is too big for Long and becomes the Double 1e20.
        assertEquals(mapOf("a" to 1L, "b" to 1.5, "c" to listOf(2L, 1000.0), "d" to 1e20), parsed)
    }

    @Test
    fun rawJsonIsWrittenAndReadVerbatim() {
        val adapter = moshi.adapter(Envelope::class.java)
        val json = adapter.toJson(Envelope(RawJson("""{"k": [1, 2.50]}""")))
        // The raw value is written with its spaces and its trailing zero in 2.50 unchanged, and
        // reads back the same.
        assertEquals("""{"raw":{"k": [1, 2.50]}}""", json)
        assertEquals("""{"k": [1, 2.50]}""", adapter.fromJson(json)!!.raw.value)
    }
}
