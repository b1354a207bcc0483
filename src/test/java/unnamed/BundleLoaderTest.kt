/*
 * Exercises the bundle loader end to end against a local BundleServer. Each test stages responses
 * on the server and runs BundleLib.load through BundleOutcome.load, which blocks until the
 * listener reports a bundle or reports none. It then checks the unpacked files under filesDir, the
 * listener's log lines and the request paths the server recorded. Every bundle lives in a
 * directory named by the SHA-256 hex of its bytes, so the expected paths follow from the content.
 * The before and after hooks point the production environment at the server and close it, so no
 * test leaves the machine.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Collects what a loader reports. */
class BundleOutcome : BundleLib.Listener {
    /**
     * The loader may report from another thread, and the test waits on done for that reason, so
     * the log list must tolerate concurrent adds and reads.
     */
    val logs = CopyOnWriteArrayList<String>()
    /**
     * Only onFinished and onNoBundleFound count down; logError does not, so an error alone leaves
     * load waiting until its timeout.
     */
    val done = CountDownLatch(1)
    @Volatile var bundle: BundleLib.LoadedBundle? = null
    override fun log(tag: String, msg: String) { logs.add(msg) }
    override fun logError(e: Exception) { logs.add("error: $e") }
    override fun onFinished(bundle: BundleLib.LoadedBundle) { this.bundle = bundle; done.countDown() }
    /**
     * The bundle stays null here, which is how a caller tells "no bundle" apart from a finished
     * load.
     */
    override fun onNoBundleFound() = done.countDown()

    companion object {
        // Fails the calling test if neither finishing callback arrives within 20 seconds, rather
        // than hanging it.
        fun load(context: Context, type: BundleLib.BundleType = BundleLib.BundleType.ZIP): BundleOutcome {
            val outcome = BundleOutcome()
            BundleLib.load(context, type, Environment.PRODUCTION, outcome, null)
            assertTrue(outcome.done.await(20, TimeUnit.SECONDS))
            return outcome
        }

        // The use block closes the ZipOutputStream before toByteArray runs, which writes the zip's
        // central directory; reading the bytes earlier would give an unreadable archive holding
        // one entry, index.txt.
        fun zip(text: String): ByteArray = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("index.txt")); it.write(text.toByteArray()) }
        }.toByteArray()
    }
}

@RunWith(RobolectricTestRunner::class)
class BundleLoaderTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val server = BundleServer()
    /**
     * Hash of the bundle shipped in the app's assets, sent as baseHash and used as the name of its
     * unpacked directory.
     */
    private val shippedHash = BundleStorage.readInfo(app).hash
    private val one = BundleOutcome.zip("one")

    /**
     * Without this the loader would contact the real production base URL instead of the local
     * server.
     */
    @Before fun pointAtServer() = Environment.PRODUCTION.setBaseUrl(server.baseUrl())

    @After fun stopServer() = server.close()

    private fun dir(hash: String) = File(app.filesDir, hash)

    @Test
    fun firstRunDownloadsAndUnpacksThenSameHashIsReused() {
        BundlePreferences.setBundleKey(app, "k1")
        server.serve("b1", "2", one)
        // The path is the hash directory of the served bytes, and version and id come from what
        // serve was given.
        val first = BundleOutcome.load(app).bundle!!
        val hash = BundleDownloader.sha256Hex(one)
        assertEquals(listOf(dir(hash).path, "2", "b1"), listOf(first.path, first.version, first.id))
        assertEquals("one", File(first.path, "index.txt").readText())
        assertTrue(server.requests()[0].run { startsWith("/fetch?") && contains("key=k1") && contains("baseHash=$shippedHash") })

        // The served hash matches what is already unpacked, so the directory is reused and no
        // second download happens; the server sees only fetch, one download by hash and an update
        // naming b1.
        val second = BundleOutcome.load(app)
        assertEquals(first.path, second.bundle!!.path)
        assertTrue(second.logs.any { it.startsWith("File hash did not change") })
        assertEquals(listOf("/fetch", "/b/$hash", "/update"), server.requests().map { it.substringBefore('?') })
        assertTrue(server.requests()[2].contains("bundleId=b1"))
    }

    @Test
    fun shippedBundleIsUnpackedWithoutDownloadThenADeltaReplacesIt() {
        // Serving the shipped asset's own bytes makes the remote hash equal shippedHash, so the
        // loader unpacks from assets and makes only the one fetch request.
        server.serve("b0", "1", app.assets.open(BundleStorage.BUNDLE_ASSET).readBytes())
        assertEquals(dir(shippedHash).path, BundleOutcome.load(app).bundle!!.path)
        assertEquals(1, server.requests().size)

        val two = BundleOutcome.zip("two")
        server.serve("b2", "3", two)
        val hash = BundleDownloader.sha256Hex(two)
        val updated = BundleOutcome.load(app).bundle!!
        assertEquals("two", File(updated.path, "index.txt").readText())
        // With the shipped bundle present, the new bundle is requested as /b/<hash> with
        // from=<shippedHash>, and the superseded directory is then removed.
        assertEquals("/b/$hash?from=$shippedHash", server.requests().last())
        assertFalse(dir(shippedHash).exists())
    }

    @Test
    fun fileBundleComesFromInlineContent() {
        // In inline mode the content arrives in the single fetch response, and with
        // BundleType.FILE the bundle path is the file itself, not a directory.
        server.setInline(true)
        server.serve("f1", "1", "plain".toByteArray())
        val bundle = BundleOutcome.load(app, BundleLib.BundleType.FILE).bundle!!
        assertEquals("plain", File(bundle.path).readText())
        assertEquals(1, server.requests().size)
    }

    @Test
    fun hashMismatchDeletesTheDownloadAndFallsBackToTheShippedBundle() {
        server.serve("b1", "2", one)
        // The downloaded bytes no longer match their announced hash, so the partial directory is
        // deleted and the shipped bundle is used instead.
        server.corrupt()
        val outcome = BundleOutcome.load(app)
        assertTrue(outcome.logs.any { it.startsWith("Download failed, hashes don't match") })
        assertFalse(dir(BundleDownloader.sha256Hex(one)).exists())
        assertEquals(dir(shippedHash).path, outcome.bundle!!.path)
    }

    @Test
    fun serverFailureWithNoLocalBundleReportsNone() {
        server.fail(500)
        // An empty AssetManager means there is no shipped bundle, so after the HTTP 500 the loader
        // has nothing to fall back on and reports none.
        val shipsNothing = object : ContextWrapper(app) {
            override fun getAssets() = AssetManager()
        }
        val outcome = BundleOutcome.load(shipsNothing)
        assertEquals(null, outcome.bundle)
        assertTrue(outcome.logs.any { it.contains("HTTP 500") })
    }
}
