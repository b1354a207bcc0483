/*
 * Checks crash reporting after PlaytimeStudio.init. A recording handler is installed first as the
 * previous default handler, and crashes are then fed to whatever default handler init leaves in
 * place. Every crash must reach the recording handler in order. Only a crash whose stack passes
 * through io.privonor code is posted to the errors endpoint, with sdk name and version, exception
 * type and value, and frames listed outermost first with in_app flags.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.utils.UncaughtExceptionHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    /**
     * Resets the backend so no earlier reports are seen; previous collects what the earlier
     * handler receives.
     */
    private val server = TestBackend.reset()
    private val previous = mutableListOf<Throwable>()

    @Before
    fun initialise() {
        (Thread.getDefaultUncaughtExceptionHandler() as? UncaughtExceptionHandler)?.unregister()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous += e }
        PlaytimeStudio.init(RuntimeEnvironment.getApplication(), null, null)
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for init to finish; the test goes on even if it has not.
        while (!PlaytimeInitState.isInitialized && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @After
    fun restore() {
        (Thread.getDefaultUncaughtExceptionHandler() as? UncaughtExceptionHandler)?.unregister()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun crash(vararg frames: StackTraceElement) = IllegalStateException("boom").apply {
        stackTrace = arrayOf(*frames)
        // Calls the handler directly on the test thread, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), this)
    }

    @Test
    fun onlyCrashesThroughTheSdkAreReportedAndAllReachThePreviousHandler() {
        // A stack with no io.privonor frame is passed on but not reported.
        val outside = crash(StackTraceElement("com.app.Main", "main", "Main.kt", 7))
        val inside = crash(
            StackTraceElement("io.privonor.core.net.Task", "run", null, -2),
            StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 99),
            StackTraceElement("com.app.Main", "main", "Main.kt", 7),
        )
        assertEquals(listOf(outside, inside), previous)

        // Only the crash with an io.privonor frame produced a report.
        val report = server.received("errors").single()
        assertEquals("""{"name":"privonor.java.android","version":"1.0.0"}""", report.getJSONObject("sdk").toString())
        val exception = report.getJSONObject("exception")
        assertEquals("java.lang.IllegalStateException boom", exception.getString("type") + " " + exception.getString("value"))
        val frames = exception.getJSONObject("stacktrace").getJSONArray("frames")
        // Frames are reversed, so the outermost call, Main.main, comes first, with abs_path copied
        // from filename.
        assertEquals(
            """{"function":"main","module":"com.app.Main","filename":"Main.kt","abs_path":"Main.kt","lineno":7,"in_app":true}""",
            frames.getJSONObject(0).toString(),
        )
        // The android.os.Handler frame is marked not in-app.
        assertFalse(frames.getJSONObject(1).getBoolean("in_app"))
        // With no file name the frame omits filename and abs_path, and the negative line number is
        // kept as it is.
        assertEquals(
            """{"function":"run","module":"io.privonor.core.net.Task","lineno":-2,"in_app":true}""",
            frames.getJSONObject(2).toString(),
        )
    }
}
