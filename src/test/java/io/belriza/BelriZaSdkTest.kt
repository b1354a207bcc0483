/*
 * Drives BelriZaSdk end to end against the loopback server from SdkTestBase. The tests cover
 * builder settings reaching the /sdk-config body and headers, and start, stop and shutdown state.
 * They also cover how install and user ids are made and kept across builds, and the fallbacks when
 * the advertiser id is bad or absent. Further tests check stored server rules that switch request
 * kinds off at the next build, retries of 5xx versus 4xx responses, and that shutdown leaves a
 * running pool task uninterrupted. Every SDK comes from build(), which registers it for teardown,
 * and futures are read through value() and failure().
 */
package io.belriza

import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.attribution.AdvertiserIdInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkTest : SdkTestBase() {
    /** BeltaDexModule's layout: SHA-256 of "<salt>-<package>-<id>", folded to a version-4 UUID. */
    private fun expectedUserId(packageName: String, id: String): UUID {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("a4deec610d07445d896fbf7b81746aa2-$packageName-$id".toByteArray())
        // The digest is 32 bytes, and XOR of each adjacent pair gives the 16 bytes a UUID needs:
        // byte 0 is digest[0] xor digest[1], and byte 15 is digest[30] xor digest[31].
        val b = ByteArray(16) { (digest[it * 2].toInt() xor digest[it * 2 + 1].toInt()).toByte() }
        // Keeps the low nibble and sets the high nibble to 4, the UUID version field: 0xFF becomes
        // 0x0F, then 0x4F.
        b[6] = (b[6].toInt() and 15 or 64).toByte()
        // Keeps the low six bits and sets the top two to 10, the RFC 4122 variant: 0x00 becomes
        // 0x80, and 0xFF becomes 0xBF.
        b[8] = (b[8].toInt() and 63 or 128).toByte()
        // Each Byte formats as two hex digits, negative ones included (-1 gives ff). The
        // 32-character string is then split 8-4-4-4-12 by the regex into the dashed form that
        // UUID.fromString accepts.
        return UUID.fromString(b.joinToString("") { "%02x".format(it) }.replace(Regex("(.{8})(.{4})(.{4})(.{4})(.{12})"), "$1-$2-$3-$4-$5"))
    }

    @Test
    fun builderSettingsReachTheServerAndStartStopSwitchTracking() {
        // Manual start leaves the SDK idle after build, so isRunning stays false until start() is
        // called.
        val sdk = build {
            setPackageName("com.example.App")
            setApplicationVersion("2.1", "21")
            setPlatformType(PlatformType.REACT_NATIVE)
            setManualStart(true)
        }
        assertFalse(sdk.isRunning())
        sdk.start()
        assertTrue(sdk.isRunning())
        // Waiting on every start future makes sure the /sdk-config request has reached the server
        // before its log is read.
        sdk.startFutures.forEach { it.value() }
        val sent = server.requests("/sdk-config").single()
        assertEquals("com.example.App", sent.body.getString("packageName"))
        assertEquals("2.1", sent.body.getString("appVersion"))
        assertEquals(sdk.getInstallInstanceId().value(), sent.installId())
        // The header is looked up under both capitalisations, so either spelling passes.
        assertEquals("REACT_NATIVE", sent.headers["X-platform"] ?: sent.headers["X-Platform"])
        sdk.stop()
        assertFalse(sdk.isRunning())
        sdk.shutdown()
        // After shutdown even the already-made install id is not served: the future fails with
        // IllegalStateException.
        assertTrue(failure(sdk.getInstallInstanceId()) is IllegalStateException)
    }

    @Test
    fun installIdIsMadeOnceAndUserIdComesFromTheAdvertiserId() {
        // With two groups configured the assigned group may be either one, but repeated calls must
        // return the same group.
        server.setTestGroups("A", "B")
        val sdk = build()
        val installId = sdk.getInstallInstanceId().value() as String
        UUID.fromString(installId)
        assertEquals(installId, sdk.getInstallInstanceId().value())
        val info = sdk.getAdvertiserIdInfo().value() as AdvertiserIdInfo
        assertEquals(adId, info.advertiserId)
        assertFalse(info.isLimitedAdTracking)
        assertEquals(expectedUserId(app.packageName.lowercase(), adId), sdk.userIdFuture.value())
        val group = sdk.getTestGroupId().value()
        assertTrue(group == "A" || group == "B")
        assertEquals(group, sdk.getTestGroupId().value())

        // A second start on the same device keeps both ids, although the advertiser id changed.
        sdk.shutdown()
        // The new answer differs from adId, yet the check below still expects the id derived from
        // adId, so the second build must reuse the stored user id.
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info(UUID.randomUUID().toString(), false))
        val again = build()
        assertEquals(installId, again.getInstallInstanceId().value())
        assertEquals(expectedUserId(app.packageName.lowercase(), adId), again.userIdFuture.value())
    }

    @Test
    fun invalidAdvertiserIdIsDroppedAndTheUserIdFallsBack() {
        // A value that is not a UUID is dropped: advertiserId becomes null and limited ad tracking
        // reads true.
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("not-an-id", false))
        val sdk = build { setTrackingId("Tracker-7", "mmp") }
        val info = sdk.getAdvertiserIdInfo().value() as AdvertiserIdInfo
        assertNull(info.advertiserId)
        assertTrue(info.isLimitedAdTracking)
        // With a tracking id set, the user id comes from the lowercased tracking id, not from the
        // ANDROID_ID set in setUpServer.
        assertEquals(expectedUserId(app.packageName.lowercase(), "tracker-7"), sdk.userIdFuture.value())
    }

    @Test
    fun withoutAnyIdSourceNoUserIdIsMade() {
        // Makes the advertiser id lookup fail and clears ANDROID_ID; with no tracking id either,
        // no id source is left.
        AdvertisingIdClient.setFailure(null)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        val sdk = build()
        assertEquals("No unique user id found", failure(sdk.userIdFuture).message)
        assertTrue(failure(sdk.getTestGroupId()) is RuntimeException)
    }

    @Test
    fun storedSdkConfigRulesSwitchARequestKindOffAtTheNextStart() {
        // The first build fetches and stores these rules but still gets group A, so the rules only
        // act from the next build.
        server.setSdkConfig(JSONObject("""{"rules":[{"request":"test-group","enabled":false},{"request":"events","enabled":false}]}"""))
        server.setTestGroups("A")
        val first = build()
        first.startFutures.forEach { it.value() }
        assertEquals("A", first.getTestGroupId().value())
        first.shutdown()
        // The stored rules are in force from the first request after build.
        val second = build()
        second.publishEvent(AppEvent("e")).value()
        // The disabled test-group request resolves to null, and the count stays at the single
        // request from the first build.
        assertNull(second.getTestGroupId().value())
        assertEquals(1, server.requests("/test-group").size)
        assertTrue(server.requests("/events").isEmpty())
    }

    @Test
    fun shutdownDoesNotInterruptThePoolThreadItsTaskRunsOn() {
        val sdk = build()
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        val interrupted = CompletableFuture<Boolean>()
        // The task records whether its wait was interrupted; runCatching turns an
        // InterruptedException into a failure result.
        sdk.submitRequest("Blocking") {
            started.countDown()
            interrupted.complete(runCatching { release.await() }.isFailure)
        }
        started.await()
        // Shutdown runs while the task is blocked and the latch opens only afterwards, so an
        // interrupting shutdown would make the await throw.
        sdk.shutdown()
        release.countDown()
        assertFalse(interrupted.get(20, TimeUnit.SECONDS))
    }

    @Test
    fun serverErrorsAreRetriedClientErrorsAreNot() {
        server.setTestGroups("A")
        val sdk = build()
        // A single 503 is retried: the group arrives and the server saw two requests.
        server.failNext("/test-group", 1, 503)
        assertEquals("A", sdk.getTestGroupId().value())
        assertEquals(2, server.requests("/test-group").size)
        // A 400 fails at once, adding only one request to the count.
        server.failNext("/test-group", 1, 400)
        assertEquals(400, (failure(sdk.getTestGroupId()) as HttpException).statusCode)
        assertEquals(3, server.requests("/test-group").size)
        assertEquals(401, (failure(build("wrong").getTestGroupId()) as HttpException).statusCode)
        // Built without setServerUrl, so the request fails with IllegalStateException; adding it
        // to sdks lets teardown shut it down.
        val unset = BelriZaSdkBuilder(app, "key").build().also { sdks += it }
        assertTrue(failure(unset.getTestGroupId()) is IllegalStateException)
    }
}
