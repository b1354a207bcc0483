package io.belriza.reactnative

import android.content.ContextWrapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.BelriZaSdk
import io.belriza.SdkTestBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkBridgeTest : SdkTestBase() {
    private val ctx by lazy { ReactApplicationContext(app) }
    private val module by lazy { load(ctx) }
    private val sdk get() = (module.javaClass.getDeclaredField("impl").apply { isAccessible = true }
        .get(module) as BelriZaSdkInternalBridgeModuleImpl).sdk

    private fun load(c: ReactApplicationContext) =
        BelriZaSdkPackage().getModule("BelriZaSdkInternalBridge", c) as BelriZaSdkInternalBridgeModule

    private fun call(method: (Promise) -> Unit) = Promise().also { method(it); assertTrue(it.await(20_000)) }

    private fun init(m: BelriZaSdkInternalBridgeModule = module, deferStart: Boolean = false) = call {
        m.initSdk("key", "com.example.rn", "3.0", "30", null, null, 0.0, 0.0, -2.0, null, false, deferStart, false,
            server.url(), it)
    }

    private fun rejection(p: Promise): String { assertEquals("EUNSPECIFIED", p.code); return p.message }

    private fun events(n: Int) = run {
        waitFor { server.requests("/events").size >= n }
        server.requests("/events").map { it.body.getJSONArray("events").getJSONObject(0) }
    }

    @After
    fun closeBridge() = module.invalidate()

    @Test
    fun packageGivesTheBridgeModuleByNameWithItsInfo() {
        val pkg = BelriZaSdkPackage()
        assertEquals("BelriZaSdkInternalBridge", module.name)
        assertNull(pkg.getModule("BeltaDex", ctx))
        val info = pkg.reactModuleInfoProvider.reactModuleInfos.values.single()
        assertEquals(listOf(module.name, module.name), listOf(info.name, info.className))
        assertEquals(listOf(false, false, true, false, true), with(info) {
            listOf(canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule) })
    }

    @Test
    fun initSdkBuildsTheSdkFromTheBridgeArgumentsAndStartStopSwitchIt() {
        assertEquals(null, init(deferStart = true).value)
        assertEquals(false, call(module::isRunning).value)
        assertEquals(true, call(module::start).value)
        waitFor { server.requests("/sdk-config").isNotEmpty() }
        val sent = server.requests("/sdk-config").single()
        assertEquals(listOf("com.example.rn", "3.0"), listOf(sent.body["packageName"], sent.body["appVersion"]))
        assertEquals("REACT_NATIVE", sent.headers["X-platform"] ?: sent.headers["X-Platform"])
        assertEquals(true, call(module::stop).value)
        assertEquals(false, call(module::isRunning).value)

        val noApp = load(ReactApplicationContext(ContextWrapper(null)))
        assertEquals("java.lang.RuntimeException: Could neither find an activity or the application object",
            rejection(init(noApp)))
    }

    @Test
    fun callsBeforeInitRejectAndInvalidateShutsTheSdkDown() {
        val notInitialized = "io.belriza.reactnative.SdkNotInitialized: BelriZa SDK not initialized"
        assertEquals(notInitialized, rejection(call(module::start)))
        assertTrue(rejection(call { module.setExperimentVariant("e", "v", null, 0.0, it) })
            .startsWith("java.lang.NullPointerException: "))
        assertNull(module.remoteConfigGetString("k"))
        init()
        val sdk: BelriZaSdk = sdk!!
        module.invalidate()
        assertFalse(sdk.isRunning())
        assertEquals(notInitialized, rejection(call(module::isRunning)))
    }

    @Test
    fun idsAndAdvertiserInfoComeAsTheBridgeMapsThem() {
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("not-an-id", false))
        server.setTestGroups("A")
        init()
        val info = call(module::getAdvertiserIdInfo).value as ReadableMap
        assertEquals(mapOf("advertiserId" to null, "isLimitedAdTracking" to true), info.toHashMap())
        val installId = call(module::getInstallInstanceId).value as String
        assertEquals("A", call(module::getTestGroupId).value)
        assertEquals(null, call { module.setUserId("user-42", it) }.value)
        assertEquals(listOf(null, null), List(2) { call { module.setFirebaseAppInstanceId("fid-1", it) }.value })
        assertEquals(1, server.install(installId).getInt("firebaseAppInstanceIdSends"))
        assertEquals(true, call(module::anonymize).value)
        assertEquals(null, call { module.setAutomaticInAppPurchaseTracking(true, it) }.value)
        assertTrue(sdk!!.automaticInAppPurchaseTracking)
    }

    @Test
    fun publishEventMapsDimensionsUnitAndCurrency() {
        init()
        val dims = WritableNativeMap().apply { putString("level", "3") }
        assertEquals(null, call { module.publishEvent("level_up", dims, 2.5, "seconds", "EUR", it) }.value)
        call { module.publishEvent("plain", WritableNativeMap(), 1.0, "hours", null, it) }
        val (levelUp, plain) = events(2)
        assertEquals("3", levelUp.getJSONObject("dimensions").getString("level"))
        assertEquals("seconds", levelUp.getString("unit"))
        assertEquals("EUR", levelUp.getJSONObject("revenue").getString("currency"))
        assertFalse(plain.has("unit") || plain.has("revenue"))
        dims.putInt("count", 3)
        assertTrue(rejection(call { module.publishEvent("e", dims, 0.0, null, null, it) })
            .startsWith("java.lang.ClassCastException: "))
    }

    @Test
    fun transactionsGoByCallerIdAndAdImpressionsByFormat() {
        init()
        call { module.forwardTransaction("coins", "t1", "r", "2024-05-01", "4.5", "USD", "INAPP", it) }
        call { module.forwardTransaction("pro", "t2", "r", "2024-05-02", "9", "USD", "SUBS", it) }
        call { module.forwardAdImpression("rewarded_interstitial", "admob", null, null, null, null, null, null, 0.02, "USD", it) }
        call { module.forwardAdImpression("custom", null, null, null, null, null, null, null, 5.0, null, it) }
        val sent = events(4).sortedBy { it.getString("name") + it.getJSONObject("dimensions").optString("ad_unit") }
        assertEquals(listOf("custom", "rewarded_interstitial"), sent.take(2).map { it.getJSONObject("dimensions")["ad_unit"] })
        assertFalse(sent[0].has("revenue"))
        assertEquals(listOf("in_app_purchase", "subscription"), sent.drop(2).map { it["name"] })
        assertEquals(4.5, sent[2].getJSONObject("revenue").getDouble("amount"), 0.0)
        assertTrue(rejection(call { module.forwardTransaction("p", "t", "r", "x", "abc", "USD", "INAPP", it) })
            .startsWith("java.lang.NumberFormatException: "))
        assertTrue(rejection(call { module.forwardAdImpression(null, null, null, null, null, null, null, null, 0.0, null, it) })
            .startsWith("java.lang.NullPointerException: "))
    }

    @Test
    fun experimentVariantTakesEpochMillisAndKeepsNullKeys() {
        init()
        assertEquals(null, call { module.setExperimentVariant("exp", "B", null, 1_700_000_000_123.9, it) }.value)
        val sent = server.requests("/experiment-variant").single().body
        assertEquals(1_700_000_000_123L, sent.getLong("startedAt"))
        assertTrue(sent.isNull("tags"))
    }
}
