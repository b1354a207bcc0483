package unnamed

import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls each `unnamed` library piece once and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class UnnamedLibraryExample {
    @Test
    fun run() {
        val key = KeyframeParser.parseKeyframe(JsonReader.of("""{"t":5,"s":[1],"e":[2],"o":{"x":0.3,"y":0},"i":{"x":0.7,"y":1},"to":[1,1]}"""),
            Composition(0f, 10f, 30f), 2f, firstNumber, true, false)
        val logger = EventLogger()
        val tracker = StateTracker()
        val got = mutableListOf<Any?>()
        DeferredCall(logger, "app", "open", 5L, null, true, false, true, "src").run()
        DeferredDispatch(tracker, TrackedState("a"), TrackedState("b"), 7L, true).run()
        EventLoggerFunction(logger).call({ it }, listOf(Value("buy"), Value(3.7), MapValue(mapOf("n" to Value(2.0)))))
        DelegatingProducer { c, _ -> c.onNewResult(null, 1) }.produceResults({ r, s -> got.add(listOf(r, s)) }, null)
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
}
