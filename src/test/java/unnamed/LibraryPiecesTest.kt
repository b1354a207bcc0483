/*
 * Unit tests for several independent library pieces, each checked through its public calls.
 * Keyframe JSON parsing is checked for tangents, holds, split axes and errors, and bezier
 * interpolators for clamping and caching. Further tests cover a keyframe animation, Reed–Solomon
 * parity words, consent-map string round trips, an image-metadata producer and the event logger,
 * tracker and function. The last tests cover message-info lookup and small utilities. Parsed
 * curves are compared with the platform PathInterpolator at a single point rather than by their
 * fields.
 */
package unnamed

import android.graphics.PointF
import android.net.Uri
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Reads a one-element JSON array and returns that element as a double, ignoring the scale
 * argument, so "[5]" parses to 5.0.
 */
val firstNumber = ValueParser { r, _ -> r.beginArray(); r.nextDouble().also { r.endArray() } }

/**
 * The overrides are empty so that the tests reach only the base class's pattern matching and
 * conversions.
 */
class TestAttribute : CustomAttributeBase() {
    override fun load(context: android.content.Context?, attrs: android.util.AttributeSet?) {}
    override fun addValues(values: HashMap<String, AttributeValue>?) {}
    override fun setValue(tag: String?, value: Any?) {}
    override fun getAttributeNames(attributes: HashSet<*>?) {}
}

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val comp = Composition(0f, 100f, 30f)
    private fun <T> eq(expected: T, actual: T) = assertEquals(expected, actual)
    /**
     * Parses with scale 2, which doubles path tangents: "to":[1,2] gives pathCp1 (2,4) and
     * "ti":[3,4] gives pathCp2 (6,8).
     */
    private fun parse(json: String, split: Boolean = false, path: Boolean = true) =
        KeyframeParser.parseKeyframe(JsonReader.of(json), comp, 2f, firstNumber, path, split)
    /**
     * Equality is checked at input 0.25 with a tolerance of 1e-4, so the parsed interpolator must
     * follow the same cubic bezier as the platform one.
     */
    private fun eases(x1: Float, y1: Float, x2: Float, y2: Float, actual: Interpolator) =
        assertEquals(PathInterpolator(x1, y1, x2, y2).getInterpolation(.25f), actual.getInterpolation(.25f), 1e-4f)
    /**
     * Appends ec zero slots to the data, encodes in place, and returns only those last ec entries,
     * which are the parity words.
     */
    private fun rs(poly: Int, base: Int, data: IntArray, ec: Int) =
        (data + IntArray(ec)).also { ReedSolomonEncoder(GaloisField(poly, 256, base)).encode(it, ec) }.takeLast(ec)

    @Test
    fun tangentsGiveABezierAndScaledPathPoints() {
        // The unknown key "zz" is skipped, and "h":0 leaves the keyframe as a normal eased one.
        val k = parse("""{"t":10,"zz":{"a":[1]},"s":[0],"e":[100],"o":{"x":0.3,"y":0},"i":{"x":0.7,"y":1},"to":[1,2],"ti":[3,4],"h":0}""")
        eq(listOf(10f, 0.0, 100.0, PointF(2f, 4f), PointF(6f, 8f)), listOf(k.startFrame, k.startValue, k.endValue, k.pathCp1, k.pathCp2))
        eases(.3f, 0f, .7f, 1f, k.interpolator)
        // A non-numeric frame raises JsonReadException, while a truncated object ends in
        // EOFException.
        assertThrows(JsonReadException::class.java) { parse("""{"t":"x"}""") }
        assertThrows(java.io.EOFException::class.java) { parse("""{"t":1""") }
    }

    @Test
    fun holdSplitAndStaticKeyframes() {
        // A hold keyframe ends on its start value, 5 rather than 9, and uses the shared linear
        // interpolator even though it has tangents.
        val hold = parse("""{"s":[5],"e":[9],"h":1,"o":{"x":0.3,"y":0},"i":{"x":0.7,"y":1}}""", split = true)
        eq(listOf(5.0, KeyframeParser.LINEAR_INTERPOLATOR), listOf(hold.endValue, hold.interpolator))
        assertSame(KeyframeParser.LINEAR_INTERPOLATOR, parse("""{"s":[5]}""").interpolator)
        // Array-valued tangents with split on give one curve per axis, built from the paired
        // components: x uses (0.2,0)-(0.8,1) and y uses (0.7,0)-(0.3,1); the combined interpolator
        // is left null.
        val k = parse("""{"o":{"x":[0.2,0.7],"y":[0,0]},"i":{"x":[0.8,0.3],"y":[1,1]}}""", split = true)
        eases(.2f, 0f, .8f, 1f, k.xInterpolator)
        eases(.7f, 0f, .3f, 1f, k.yInterpolator)
        assertTrue(parse("[7]", path = false).isStatic && k.interpolator == null)
    }

    @Test
    fun curvesAreClampedCachedAndUnlooped() {
        // interpolatorFor writes the clamped point back into the caller's PointF: x 1.5 becomes 1
        // and y 250 becomes 100.
        val cp1 = PointF(1.5f, 250f)
        KeyframeParser.interpolatorFor(cp1, PointF(.5f, 1f))
        eq(PointF(1f, 100f), cp1)
        assertSame(KeyframeParser.interpolatorFor(PointF(.5f, 0f), PointF(.5f, 1f)), KeyframeParser.interpolatorFor(PointF(.5f, 0f), PointF(.5f, 1f)))
        // A second control point with x -1 gives the same curve as one with x 0.
        eases(1f, 0f, 0f, 1f, KeyframeParser.interpolatorFor(PointF(1f, 0f), PointF(-1f, 1f)))
    }

    @Test
    fun animationSteps() {
        val lin = KeyframeParser.LINEAR_INTERPOLATOR
        // Progress 0.2 falls in the first keyframe and 0.6 in the second; before a keyframe's end
        // the string value stays at its start value, and progress 1 gives the last end value, "d".
        val anim = KeyframeAnimatorFactory(listOf(Keyframe(comp, "a", "b", lin, 0f, 50f), Keyframe(comp, "c", "d", lin, 50f, null))).createAnimation()
        eq(listOf("a", "c", "d"), listOf(.2f, .6f, 1f).map { anim.setProgress(it); anim.value })
    }

    @Test
    fun reedSolomonCodewords() {
        val qr = intArrayOf(32, 91, 11, 120, 209, 114, 220, 77, 67, 64, 236, 17, 236, 17, 236, 17)
        eq(listOf(196, 35, 39, 119, 235, 215, 231, 226, 93, 23), rs(0x11D, 0, qr, 10))
        eq(listOf(114, 25, 5, 88, 102), rs(0x12D, 1, intArrayOf(142, 164, 186), 5))
        // Zero parity words and an empty data array are each rejected with their own message.
        for ((ec, msg) in listOf(0 to "No error correction bytes", 3 to "No data bytes provided"))
            eq(msg, assertThrows(IllegalArgumentException::class.java) { rs(0x11D, 0, IntArray(3 - ec), ec) }.message)
    }

    @Test
    fun consentMapRoundTrips() {
        val map = ConsentStatusMap()
        map.setStatus(ConsentType.AD_STORAGE, ConsentStatus.TCF)
        map.setStatusFromCode(ConsentType.AD_USER_DATA, 30)
        map.setStatusFromCode(ConsentType.ANALYTICS_STORAGE, 7)
        // Writing the map out and reading it back must reproduce the same string, including the
        // statuses set from codes 30 and 7.
        val back = ConsentStatusMap.fromString(map.toString())
        eq(map.toString(), back.toString())
        eq(listOf(ConsentStatus.TCF, ConsentStatus.UNSET, ConsentStatus.INITIALIZATION), ConsentType.values().take(3).map(back::getStatus))
        // Strings of the wrong length or with unknown characters leave AD_STORAGE unset rather
        // than failing.
        for (s in listOf("1000", "20000", "1??0?")) eq(ConsentStatus.UNSET, ConsentStatusMap.fromString(s).getStatus(ConsentType.AD_STORAGE))
    }

    @Test
    fun producerParsesMissingMetadata() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        val known = MetaDataResult(ByteArray(0)).apply { width = 9; height = 9; rotation = 0 }
        val got = mutableListOf<Any?>()
        // The PNG-backed result has no size yet, so 3×2 and rotation 0 are read from its bytes;
        // the one with a known 9×9 size is kept as given; the null result reaches the consumer,
        // which records the status, 1.
        DelegatingProducer { c, _ -> listOf(MetaDataResult(png.toByteArray()), known, null).forEach { c.onNewResult(it, 1) } }
            .produceResults({ r, s -> got.add((r as MetaDataResult?)?.let { listOf(it.width, it.height, it.rotation) } ?: s) }, null)
        eq(listOf(listOf(3, 2, 0), listOf(9, 9, 0), 1), got)
    }

    @Test
    fun callsReachTheLogger() {
        val logger = EventLogger()
        DeferredCall(logger, "app", "open", 5L, null, true, false, true, "src").run()
        val tracker = StateTracker()
        DeferredDispatch(tracker, null, null, 7L, true).run()
        // A null tracker is rejected when the dispatch is constructed, before it runs.
        assertThrows(NullPointerException::class.java) { DeferredDispatch(null, null, null, 0L, false) }
        val fn = EventLoggerFunction(logger)
        val params = MapValue(mapOf("n" to Value(2.0), "m" to MapValue(mapOf("k" to Value("v")))))
        // Amounts become longs by truncation, so -12.9 gives -12; nested MapValues become nested
        // Maps of plain values, a string amount "30" parses to 30, a non-map third argument gives
        // an empty map, and a single argument throws.
        assertSame(Value.UNDEFINED, fn.call({ it }, listOf(Value("buy"), Value(-12.9), params)))
        fn.call({ it }, listOf(Value("buy"), Value("30"), Value(true)))
        assertThrows(IllegalArgumentException::class.java) { fn.call({ it }, listOf(Value("x"))) }
        eq(listOf(listOf("app", "open", 5L, null, true, false, true, "src"), listOf("buy", -12L, mapOf("n" to 2.0, "m" to mapOf("k" to "v"))),
            listOf("buy", 30L, emptyMap<Any, Any>()), listOf(null, null, 7L, true, null)), logger.events + tracker.transitions)
    }

    class Msg : GeneratedMessage() {
        override fun dynamicMethod(method: Int, arg0: Any?, arg1: Any?): Any = object : MessageInfo {}
        companion object { init { registerDefaultInstance(Msg::class.java, Msg()) } }
    }

    @Test
    fun messageInfo() {
        val f = MessageInfoFactory.getInstance()
        assertTrue(f.messageInfoFor(Msg::class.java) != null && !f.isSupported(String::class.java))
        eq("Unsupported message type: java.lang.String", assertThrows(IllegalArgumentException::class.java) { f.messageInfoFor(String::class.java) }.message)
    }

    @Test
    fun smallPieces() {
        val calls = mutableListOf<Int>()
        // get() invokes all five suppliers, in the order they were passed.
        ExecutorComponentFactory.create({ calls.add(1); null }, { calls.add(2); null }, { calls.add(3); null }, { calls.add(4); null }, { calls.add(5); null }).get()
        val task = BlockTask({ calls.add(6) }, 42L, false).apply { run() }
        eq(listOf(1, 2, 3, 4, 5, 6), calls)
        // For a non-blocking task, toString shows the runnable's identity, the number 42 and
        // "Non-blocking".
        assertTrue(task.toString().matches(Regex("""Task\[.+@[0-9a-f]+, 42, Non-blocking]""")))
        val lookup = UriValueLookup(LookupTable().apply { put("content://a", LookupTable().apply { put("k", "v") }) })
        // Lookup goes first by the URI's string form and then by key; a null URI yields null.
        eq(listOf("v", null), listOf(Uri.parse("content://a"), null).map { lookup.lookupString(it, null, null, "k") })
        eq(emptyMap<Any, Any>(), ResponseData("k", null, null, ResponseSource.DISK).getMetadata())
        val attr = TestAttribute()
        assertFalse(attr.matchesPattern("abc"))
        attr.pattern = "a.c"
        // The pattern must match the whole string, so "abcd" fails and null gives false; toBoolean
        // ignores case, and toInt accepts a Long but rejects "5.0".
        eq(listOf(true, false, false, true, 5), listOf("abc", "abcd", null).map { attr.matchesPattern(it) } + attr.toBoolean("TRUE") + attr.toInt(5L))
        assertThrows(NumberFormatException::class.java) { attr.toInt("5.0") }
    }
}
