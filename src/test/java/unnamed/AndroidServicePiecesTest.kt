/*
 * Tests three Android service pieces in this package: the safe-parcel creators for the telemetry
 * configuration and ValueBundle, StartupManager's component initialisation in the style of
 * androidx.startup, and RenderScriptBlur's reuse of its output allocation. Parcels are written and
 * then rewound before reading. The startup tests share a created log through the companion object
 * and clear it first.
 */
package unnamed

import android.content.Context
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import androidx.startup.Initializer
import androidx.startup.StartupException
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration as Config
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter as W
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidServicePiecesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Rewinds to position 0 after writing, so the creator reads from the start.
     */
    private fun parcel(write: (Parcel) -> Unit) = Parcel.obtain().apply { write(this); setDataPosition(0) }

    @Test
    fun safeParcelsReadBackSkipUnknownFieldsAndNeedAnObjectHeader() {
        val root = RootTelemetryConfiguration(1, true, false, 100, 5)
        // Round-trips a configuration through its own writeToParcel and reads it back with
        // ParcelableConfigCreator.
        val c = ParcelableConfigCreator().createFromParcel(parcel { Config(root, true, false, intArrayOf(2), 7, null).writeToParcel(it, 0) }) as Config
        // The nested root configuration comes back as well: its batch period of 100 is read
        // through c.zza().
        assertEquals(listOf(false, listOf(2), 7, null, 100), listOf(c.methodTimingTelemetryEnabled, c.methodInvocationMethodKeyAllowlist?.toList(),
            c.maxMethodInvocationsLogged, c.methodInvocationMethodKeyDisallowlist, c.zza().batchPeriodMillis))
        val v = ValueBundle.CREATOR.createFromParcel(parcel {
            // Field 9 is unknown and skipped, field 2 fills second with 42, and fields never
            // written keep 0 and null.
            val start = W.beginObjectHeader(it); W.writeString(it, 9, "extra", false); W.writeInt(it, 2, 42); W.finishObjectHeader(it, start)
        })
        assertEquals(listOf(0, 42, null), listOf(v.first, v.second, v.bundle))
        // A bare int without an object header is rejected with ParseException.
        assertThrows(SafeParcelReader.ParseException::class.java) { ValueBundleCreator().createFromParcel(parcel { it.writeInt(5) }) }
    }

    /**
     * create records the subclass's simple name in the shared created list and returns it, so the
     * order of creation can be checked.
     */
    abstract class Init(private val deps: List<Class<out Initializer<*>>>) : ComponentInitializer<String> {
        override fun create(context: Context) = javaClass.simpleName.also { created += it }
        override fun dependencies() = deps
    }
    class A : Init(listOf(B::class.java))
    class B : Init(emptyList())
    class C : Init(listOf(D::class.java))
    class D : Init(listOf(C::class.java))
    companion object { val created = mutableListOf<String>() }

    @Test
    fun initializersRunOnceDependenciesFirstAndCyclesAreRefused() {
        created.clear()
        // Clears the singleton so getInstance builds a new manager, not one left over from an
        // earlier test.
        StartupManager.instance = null
        val m = StartupManager.getInstance(ctx)
        // Two calls both return "A", while created holds B then A once each: the dependency is
        // created first and each result is created only once.
        assertEquals(listOf("A", "A"), List(2) { m.initializeComponent<String>(A::class.java) })
        assertEquals(listOf("B", "A"), created)
        val e = assertThrows(StartupException::class.java) { m.initializeComponent<String>(C::class.java) }
        // C and D depend on each other. The cycle message ends with C's nested class name, two
        // causes below the StartupException.
        assertTrue(e.cause!!.cause!!.message!!.endsWith("\$C. Cycle detected."))
    }

    @Test
    fun manifestListedInitializersAreEagerAndAMissingProviderFails() {
        created.clear()
        // With no InitializationProvider registered, discovery fails.
        assertThrows(StartupException::class.java) { StartupManager(ctx).discoverComponents() }
        shadowOf(ctx.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = ctx.packageName; name = "androidx.startup.InitializationProvider"
            // The java.lang.String entry is not an initializer and creates nothing, as created
            // shows below.
            metaData = Bundle().apply { putString(A::class.java.name, "androidx.startup"); putString("java.lang.String", "androidx.startup") }
        })
        val m = StartupManager(ctx)
        m.discoverComponents()
        assertEquals(listOf("B", "A"), created)
        // Only A, which is listed in the metadata, counts as eager; B was created only as its
        // dependency.
        assertEquals(listOf(true, false), listOf(m.isEagerlyInitialized(A::class.java), m.isEagerlyInitialized(B::class.java)))
    }

    @Test
    fun blurKeepsItsOutputWhileTheSizeStays() {
        RenderScriptBlur(ctx).destroy()
        val blur = RenderScriptBlur(ctx)
        val bitmap = { w: Int -> Bitmap.createBitmap(w, 8, Bitmap.Config.ARGB_8888) }
        val first = bitmap(8)
        // The input bitmap itself is returned, so the blur writes into it.
        assertSame(first, blur.blur(first, 5f))
        val out = blur.outputAllocation
        blur.blur(bitmap(8), 25f)
        // Same size, so the output allocation is kept.
        assertSame(out, blur.outputAllocation)
        blur.blur(bitmap(4), 1f)
        // A different width makes a new output allocation.
        assertNotSame(out, blur.outputAllocation)
    }
}
