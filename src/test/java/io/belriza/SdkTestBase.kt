/*
 * Shared Robolectric setup: each test starts a server keyed "key" and fixes the advertiser id and
 * ANDROID_ID. It builds SDKs pointed at that server, then shuts every one of them down before
 * closing the server.
 */
package io.belriza

import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.server.BelrizaServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/** A loopback server, a device with an advertiser id and ANDROID_ID, and SDKs built against them. */
abstract class SdkTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    protected val adId = "38400000-8cf0-11bd-b23e-10b96e40000d"
    protected lateinit var server: BelrizaServer
    /**
     * Every SDK made through build() is added here so tearDownServer can shut it down.
     */
    protected val sdks = mutableListOf<BelriZaSdk>()

    @Before
    fun setUpServer() {
        server = BelrizaServer.start("key")
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info(adId, false))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "Device-1")
    }

    @After
    fun tearDownServer() {
        // SDKs are shut down before the server closes, and the advertiser id client is left
        // failing so no answer carries into the next test.
        sdks.forEach { it.shutdown() }
        server.close()
        AdvertisingIdClient.setFailure(null)
    }

    /**
     * The server URL is set before configure runs, so a test's configure block can still override
     * it.
     */
    protected fun build(key: String = "key", configure: SdkBuilder.() -> Unit = {}): BelriZaSdk =
        BelriZaSdkBuilder(app, key).apply { setServerUrl(server.url()); configure() }.build().also { sdks += it }

    /**
     * Blocks for up to 20 seconds on the future; a timeout surfaces as an exception from
     * withTimeout.
     */
    protected fun AsyncFuture.value(): Any? = runBlocking { withTimeout(20_000) { await() } }

    /**
     * Returns the future's exception, and fails the test if the future completed normally.
     */
    protected fun failure(future: AsyncFuture): Throwable =
        runCatching { future.value() }.exceptionOrNull() ?: throw AssertionError("future did not fail")

    /** Waits for background work the SDK does not hand back a future for. */
    protected fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms and throws IllegalStateException from check once 20 seconds have
        // passed.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
