/*
 * Checks how JoeLogger items built with tags and data reach listeners and logcat, what the default
 * logcat filter lets through, and how LogConfig logs nothing without a logger and swallows listed
 * exceptions. The logger runs its work inline, so every assertion sees the result at once.
 */
package io.privonor.logger

import android.util.Log
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.FileNotFoundException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class JoeLoggerTest {
    /**
     * Each task runs right away on the caller's thread, which is why no waiting is needed.
     */
    private val logger = JoeLogger(coroutineContext = { it.run() })
    private val items = mutableListOf<JoeLogger.LogItem>().also { list -> logger.addListener { list.add(it) } }

    @Test
    fun itemReachesListenersAndLogcatWithTagsAndData() {
        logger.withLogCatLogging("SDK") { true }
        logger.warn("slow").withTag(LogTag("http", LogTag("net")), LogTag("x")).withData("k" to "v").log()
        logger.critical("plain").log()
        val logs = ShadowLog.getLogsForTag("SDK")
        // A nested tag prints parent first, joined by a dot, and an item without tags or data
        // still ends with a space.
        assertEquals(listOf("[net.http, x] slow {k=v}", "plain "), logs.map { it.msg })
        assertEquals(listOf(Log.WARN, Log.ASSERT), logs.map { it.type })
    }

    @Test
    fun defaultLogcatFilterOfReleaseBuildsKeepsErrorsOnly() {
        // Without an explicit filter, info is dropped and error is kept.
        logger.withLogCatLogging("REL")
        logger.info("hidden").log()
        logger.error("shown").log()
        assertEquals(listOf("shown "), ShadowLog.getLogsForTag("REL").map { it.msg })
    }

    @Test
    fun nullConfigLogsNothingAndIgnoredErrorsAreSwallowed() {
        val none: LogConfig? = null
        assertNull(none.trace("x"))
        assertNull(LogConfig(null, LogTag("t")).error("x"))
        val config = LogConfig(logger, LogTag("cfg"))
        // FileNotFoundException is a subclass of IOException, so it is swallowed, null is returned
        // and nothing is logged.
        assertNull(config.withErrorReporting(listOf(IOException::class.java)) { throw FileNotFoundException() })
        assertEquals(emptyList<JoeLogger.LogItem>(), items)
        val e = IllegalStateException("bad")
        // An exception not in the list is logged with the tags unknown and cfg, and the fallback 7
        // is returned.
        assertEquals(7, config.withErrorReporting(7, listOf(IOException::class.java)) { throw e })
        assertEquals(listOf("unknown", "cfg"), items.single().tags.map { it.fullLabel })
        assertEquals(e, items.single().throwable)
    }
}
