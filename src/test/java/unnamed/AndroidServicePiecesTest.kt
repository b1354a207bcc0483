package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import androidx.startup.Initializer
import androidx.startup.StartupException
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidServicePiecesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun parcel(write: (Parcel) -> Unit) = Parcel.obtain().apply { write(this); setDataPosition(0) }

    @Test
    fun safeParcelConfigReadsBackAndSkipsUnknownFields() {
        val root = RootTelemetryConfiguration(1, true, false, 100, 5)
        val p = parcel { ConnectionTelemetryConfiguration(root, true, false, intArrayOf(1, 2), 7, null).writeToParcel(it, 0) }
        val c = ParcelableConfigCreator().createFromParcel(p) as ConnectionTelemetryConfiguration
        assertTrue(c.methodInvocationTelemetryEnabled && !c.methodTimingTelemetryEnabled)
        assertArrayEquals(intArrayOf(1, 2), c.methodInvocationMethodKeyAllowlist)
        assertEquals(7, c.maxMethodInvocationsLogged)
        assertNull(c.methodInvocationMethodKeyDisallowlist)
        val q = parcel {
            val start = SafeParcelWriter.beginObjectHeader(it)
            SafeParcelWriter.writeString(it, 9, "extra", false)
            SafeParcelWriter.writeInt(it, 2, 42)
            SafeParcelWriter.finishObjectHeader(it, start)
        }
        val v = ValueBundle.CREATOR.createFromParcel(q)
        assertEquals(listOf(0, 42), listOf(v.first, v.second))
        assertNull(v.bundle)
    }

    @Test(expected = SafeParcelReader.ParseException::class)
    fun parcelWithoutObjectHeaderIsRefused() {
        ValueBundleCreator().createFromParcel(parcel { it.writeInt(5); it.writeInt(0) })
    }

    class A : ComponentInitializer<String> {
        override fun create(context: Context) = "A".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(B::class.java)
    }
    class B : ComponentInitializer<String> {
        override fun create(context: Context) = "B".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    }
    class C : ComponentInitializer<Unit> {
        override fun create(context: Context) {}
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(D::class.java)
    }
    class D : ComponentInitializer<Unit> {
        override fun create(context: Context) {}
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(C::class.java)
    }
    companion object { val created = mutableListOf<String>() }

    @Test
    fun initializersRunOnceDependenciesFirstAndCyclesAreRefused() {
        created.clear()
        StartupManager.instance = null
        val m = StartupManager.getInstance(ctx)
        assertEquals("A", m.initializeComponent<String>(A::class.java))
        assertEquals("A", m.initializeComponent<String>(A::class.java))
        assertEquals(listOf("B", "A"), created)
        val e = assertThrows(StartupException::class.java) { m.initializeComponent<Unit>(C::class.java) }
        assertTrue(e.cause!!.cause!!.message!!.contains("Cycle detected"))
    }

    @Test
    fun manifestListedInitializersAreEagerAndAMissingProviderFails() {
        created.clear()
        assertThrows(StartupException::class.java) { StartupManager(ctx).discoverComponents() }
        val info = ProviderInfo().apply {
            packageName = ctx.packageName; name = "androidx.startup.InitializationProvider"; authority = "startup"
            metaData = Bundle().apply { putString(A::class.java.name, "androidx.startup"); putString("java.lang.String", "androidx.startup") }
        }
        shadowOf(ctx.packageManager).addOrUpdateProvider(info)
        val m = StartupManager(ctx)
        m.discoverComponents()
        assertEquals(listOf("B", "A"), created)
        assertTrue(m.isEagerlyInitialized(A::class.java))
        assertFalse(m.isEagerlyInitialized(B::class.java))
    }

    @Test
    fun blurKeepsItsOutputWhileTheSizeStays() {
        val blur = RenderScriptBlur(ctx)
        RenderScriptBlur(ctx).destroy()
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        assertSame(bitmap, blur.blur(bitmap, 5f))
        val out = blur.outputAllocation
        blur.blur(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 25f)
        assertSame(out, blur.outputAllocation)
        blur.blur(Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888), 1f)
        assertNotSame(out, blur.outputAllocation)
        assertEquals(4, blur.cachedWidth)
        blur.destroy()
    }
}
