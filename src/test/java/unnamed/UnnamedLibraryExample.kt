/*
 * Runs each library and service piece once and prints what comes back instead of asserting, as a
 * usage sample. Output lines are tagged U1 to U25. It reuses firstNumber, TestAttribute,
 * BundleOutcome and BundleServer from the other tests. The service test connects its client before
 * sending, because an unconnected client drops the work. The bundle test's server is closed by use
 * before the device-info part runs.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The host's part for the `unnamed` pieces: each job called once, printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class UnnamedLibraryExample {
    /** Calls each `unnamed` library piece once and prints what comes back. */
    @Test
    fun libraryPieces() {
        // Scale 2 doubles the tangent "to":[1,1], so pathCp1 prints as (2,2).
        val key = KeyframeParser.parseKeyframe(JsonReader.of("""{"t":5,"s":[1],"e":[2],"o":{"x":0.3,"y":0},"i":{"x":0.7,"y":1},"to":[1,1]}"""),
            Composition(0f, 10f, 30f), 2f, firstNumber, true, false)
        val logger = EventLogger()
        val tracker = StateTracker()
        val got = mutableListOf<Any?>()
        DeferredCall(logger, "app", "open", 5L, null, true, false, true, "src").run()
        DeferredDispatch(tracker, TrackedState("a"), TrackedState("b"), 7L, true).run()
        // The amount 3.7 is truncated, so the logged event carries 3.
        EventLoggerFunction(logger).call({ it }, listOf(Value("buy"), Value(3.7), MapValue(mapOf("n" to Value(2.0)))))
        // Only a null result is delivered, so got ends up holding [null, 1].
        DelegatingProducer { c, _ -> c.onNewResult(null, 1) }.produceResults({ r, s -> got.add(listOf(r, s)) }, null)
        // U3 encodes three data words followed by five zero slots in place, so the printed list
        // ends in the parity words 114, 25, 5, 88, 102; U12 is a blocking task, so its text reads
        // "Blocking".
        listOf(
            "U1" to listOf(key.startFrame, key.endValue, key.pathCp1, key.interpolator.getInterpolation(.5f)),
            "U2" to KeyframeAnimatorFactory(listOf(key)).createAnimation().apply { setProgress(1f) }.value,
            "U3" to intArrayOf(142, 164, 186, 0, 0, 0, 0, 0).also { ReedSolomonEncoder(GaloisField(0x12D, 256, 1)).encode(it, 5) }.toList(),
            "U6" to UriValueLookup(LookupTable().apply { put("content://a", LookupTable().apply { put("k", "v") }) }).lookupString(Uri.parse("content://a"), null, null, "k"),
            "U7" to ResponseData("k", null, null, ResponseSource.NETWORK).getMetadata(),
            "U8" to Results.wrapDelegate(Results.ofValue(4)).result,
            "U9" to ConstantSuppliers.of("x").get(),
            "U10" to TestAttribute().toInt("12"),
            "U12" to BlockTask({}, 42L, true),
            "U14" to ConsentStatusMap().apply { setStatusFromCode(ConsentType.AD_STORAGE, -30) },
            "U15" to got,
            "U16/U19" to logger.events + tracker.transitions,
            "U17" to ExecutorComponentFactory.create({ null }, { null }, { null }, { null }, { null }).get(),
            "U18" to MessageInfoFactory.getInstance().isSupported(GeneratedMessage::class.java),
        ).forEach { (job, value) -> println("$job: $value") }
    }

    /** Calls each of the unnamed service pieces once, as a host would, and prints what comes back. */
    @Test
    fun servicePieces() {
        val ctx = RuntimeEnvironment.getApplication()
        // Rewinding to position 0 is needed because writeToParcel leaves the position at the end,
        // where createFromParcel would find nothing to read.
        val p = Parcel.obtain().apply { ValueBundle(1, 2, Bundle().apply { putString("k", "v") }).writeToParcel(this, 0); setDataPosition(0) }
        val v = ValueBundleCreator().createFromParcel(p) as ValueBundle
        println("U20 ValueBundle: ${v.first}, ${v.second}, k=${v.bundle.getString("k")}")
        println("U21 " + StartupManager.getInstance(ctx).initializeComponent<String>(AndroidServicePiecesTest.A::class.java) + " after " + AndroidServicePiecesTest.created)
        val bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888)
        // Prints whether blur handed back the very same Bitmap object, by identity rather than by
        // content.
        println("U22 same bitmap back: ${RenderScriptBlur(ctx).blur(bitmap, 10f) === bitmap}")
        val service = MeasurementHolder(ctx, Looper.getMainLooper()) { 5000L }
        val client = service.remoteService
        // Connecting first lets the DMA update and the event reach the client instead of being
        // discarded.
        client.connect { w, r -> w.onResult(r) }
        DmaConsentRunnable(ConsentManager(service), ConsentSettings(-30, "granted")).run()
        EventSendTask(client, false, EventRequest("purchase"), false, EventPayload(ByteArray(8)), null).run()
        // With the clock fixed at 5000, last activity at 4000 is 1000 ms old; consent is granted
        // and id 777 is stored, so the delivered value depends only on the session timeout.
        service.measurement.persistState.apply { consent.granted += ConsentType.ANALYTICS_STORAGE; lastActiveMillis = 4000L; storedSessionId.set(777) }
        val callback = SessionIdCallback()
        SessionIdDelivery(service, callback).run()
        RetryScheduler(ServiceComponent(service)).cancelRetry()
        ServiceRequestConsumer(client, RequestParams()).accept(ServiceHolderImpl(client.service), ResultCallback { println("U23 remote answered $it") })
        CallbackRunnable { println("U23 callback got $it") }.run()
        println("U23 built ${ClientBuilder().buildClient(ctx, Looper.getMainLooper(), ClientConfig(), null, null, null)}")
        println("U23 stored ${service.storage.preferences.all}, sent ${client.calls}, session ${callback.delivered.map { it?.getLong("r") }}, log ${service.log.lines}")
    }

    /** The host's part for the bundle loader (U24, against the bundle server replacement) and the device info (U25). */
    @Test
    fun bundleLoaderAndDeviceInfo() {
        val app = RuntimeEnvironment.getApplication()
        BundleServer().use { server ->
            Environment.PRODUCTION.setBaseUrl(server.baseUrl())
            BundlePreferences.setBundleKey(app, "example-key")
            server.serve("b1", "1.0", BundleOutcome.zip("first bundle"))
            // The first run downloads b1, the second reuses it unchanged, and the third picks up
            // b2 once it is served.
            for (step in listOf("first run", "second run", "new bundle")) {
                if (step == "new bundle") server.serve("b2", "2.0", BundleOutcome.zip("second bundle"))
                val bundle = BundleOutcome.load(app).bundle!!
                println("U24 $step: id=${bundle.id} version=${bundle.version} path=${bundle.path}")
            }
            println("U24 server saw: " + server.requests().map { it.substringBefore('?') })
            server.fail(500)
            // After the failure the loader still returns a locally stored bundle; the !! would
            // throw if it reported none.
            println("U24 server down: falls back to " + BundleOutcome.load(app).bundle!!.path)
        }
        AppContextHolder.getInstance().setContext(app)
        // Tracking is allowed here (second argument false), so the printed adId is the one given.
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("0b1c2d3e-example", false))
        AdIdInfo.refresh(app)
        DeviceInfo().run {
            println("U25 language=$language store=$store platform=$platform os=$osVersion timeZone=$timeZone theme=$theme adTracking=$adTrackingEnabled adId=$advertisingId")
        }
    }
}
