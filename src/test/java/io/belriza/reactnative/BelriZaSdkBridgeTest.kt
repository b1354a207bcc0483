/*
 * Covers the React Native bridge module BelriZaSdkInternalBridge. Each call passes a Promise,
 * waits for it to settle, then reads its value, or its code and message on rejection. Tests check
 * package metadata, building and start/stop through initSdk, and rejections before init and after
 * invalidate. They also check how ids, setters, events, purchases and ad impressions become server
 * requests, and that remote-config getters return maps. Attribution and retargeting results arrive
 * both as promise values and as emitted events, linked by a callbackId. The module is invalidated
 * after each test.
 */
package io.belriza.reactnative

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.SdkTestBase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkBridgeTest : SdkTestBase() {
    private val ctx by lazy { ReactApplicationContext(app) }
    /**
     * Made on first use; closeBridge's invalidate touches it, so even a test that never calls the
     * module creates one.
     */
    private val module by lazy { load(ctx) }

    private fun load(c: ReactApplicationContext) =
        BelriZaSdkPackage().getModule("BelriZaSdkInternalBridge", c) as BelriZaSdkInternalBridgeModule

    /**
     * Fails the test if the promise has not settled within 20 seconds, and returns the settled
     * promise.
     */
    private fun call(method: (Promise) -> Unit) = Promise().also { method(it); assertTrue(it.await(20_000)) }

    private fun init(m: BelriZaSdkInternalBridgeModule = module, defer: Boolean = false) = call {
        // Only the defer flag varies between calls; the key, package, versions and server URL are
        // fixed, and the remaining positional arguments keep fixed values.
        m.initSdk("key", "com.example.rn", "3.0", "30", null, null, 0.0, 0.0, -2.0, null, false, defer, false, server.url(), it)
    }

    /**
     * Every rejection here uses code EUNSPECIFIED; the message is the exception's class name
     * followed by its message.
     */
    private fun rejection(p: Promise): String = p.message.also { assertEquals("EUNSPECIFIED", p.code) }

    /**
     * Turns a bridge map result into a plain HashMap for equality checks.
     */
    private fun Any?.plain() = (this as ReadableMap).toHashMap()

    /**
     * Waits until request n+1 reaches /events and returns the first event in its batch.
     */
    private fun sentEvent(n: Int) = waitFor { server.requests("/events").size > n }
        .let { server.requests("/events")[n].body.getJSONArray("events").getJSONObject(0) }

    @After
    fun closeBridge() = module.invalidate()

    @Test
    fun packageGivesTheModuleByName() {
        val pkg = BelriZaSdkPackage()
        assertEquals("BelriZaSdkInternalBridge", module.name)
        assertNull(pkg.getModule("BeltaDex", ctx))
        val info = pkg.reactModuleInfoProvider.reactModuleInfos.getValue(module.name)
        // The info reports the class name, no override, no eager init, constants present, not a
        // C++ module, and TurboModule.
        assertEquals(listOf(module.name, false, false, true, false, true), with(info) {
            listOf(className, canOverrideExistingModule, needsEagerInit, hasConstants, isCxxModule, isTurboModule) })
    }

    @Test
    fun initSdkBuildsFromTheBridgeArguments() {
        // With defer set, init resolves null, emits one event with null data, and leaves the SDK
        // stopped until start.
        assertEquals(null, init(defer = true).value)
        assertEquals(null, ctx.awaitEvents(1, 5_000).single().data)
        assertEquals(false, call(module::isRunning).value)
        assertEquals(true, call(module::start).value)
        waitFor { server.requests("/sdk-config").isNotEmpty() }
        val sent = server.requests("/sdk-config")[0].body
        assertEquals(listOf("com.example.rn", "3.0"), listOf(sent["packageName"], sent["appVersion"]))
        // stop resolves true, and the SDK then reports not running.
        assertEquals(listOf(true, false), listOf(call(module::stop).value, call(module::isRunning).value))
        // A context with neither an activity nor an application behind it makes init reject with
        // this RuntimeException message.
        assertEquals("java.lang.RuntimeException: Could neither find an activity or the application object",
            rejection(init(load(ReactApplicationContext(ContextWrapper(null))))))
    }

    @Test
    fun callsBeforeInitRejectAndInvalidateShutsDown() {
        // Calls made before initSdk reject with this exception string.
        val notInitialized = "io.belriza.reactnative.SdkNotInitialized: BelriZa SDK not initialized"
        assertEquals(notInitialized, rejection(call(module::start)))
        init()
        // The SDK sits in the module's private impl field, which is read by reflection so its
        // state can be checked after invalidate.
        val impl = module.javaClass.getDeclaredField("impl").apply { isAccessible = true }.get(module)
        val sdk = (impl as BelriZaSdkInternalBridgeModuleImpl).sdk
        module.invalidate()
        assertEquals(notInitialized, rejection(call(module::isRunning)))
        // invalidate both drops the SDK from the module and shuts the SDK down.
        assertEquals(false, sdk.isRunning())
    }

    @Test
    fun idsAndSettersResolveAsTheBridgeMapsThem() {
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("not-an-id", false))
        init()
        // An advertiser id that is not a UUID maps to a null id with limited tracking true.
        assertEquals(mapOf("advertiserId" to null, "isLimitedAdTracking" to true), call(module::getAdvertiserIdInfo).value.plain())
        assertEquals(true, call(module::anonymize).value)
        // Every setter resolves null, including the repeated Firebase instance id.
        assertEquals(List(5) { null }, listOf(
            call { module.setUserId("user-42", it) }, call { module.setFirebaseAppInstanceId("fid-1", it) },
            call { module.setFirebaseAppInstanceId("fid-1", it) }, call { module.setAutomaticInAppPurchaseTracking(true, it) },
            call { module.setExperimentVariant("exp", "B", null, 1_700_000_000_123.9, it) }).map { it.value })
        val variant = server.requests("/experiment-variant").single().body
        // The fractional start time is sent as a whole number with the .9 dropped, and the null
        // tags are sent as JSON null.
        assertEquals(listOf(1_700_000_000_123L, true), listOf(variant.getLong("startedAt"), variant.isNull("tags")))
    }

    @Test
    fun eventsPurchasesAndAdImpressionsAsTheBridgeBuildsThem() {
        init()
        val dims = WritableNativeMap().apply { putString("level", "3") }
        // The sent event keeps the string dimension and the EUR currency under revenue, and has no
        // unit key.
        assertEquals(null, call { module.publishEvent("up", dims, 2.5, "hours", "EUR", it) }.value)
        assertEquals(listOf("3", false, "EUR"), sentEvent(0).let {
            listOf(it.getJSONObject("dimensions")["level"], it.has("unit"), it.getJSONObject("revenue")["currency"]) })
        // A SUBS transaction is sent as an event named subscription.
        call { module.forwardTransaction("pro", "t2", "r", "2024-05-02", "9", "USD", "SUBS", it) }
        assertEquals("subscription", sentEvent(1)["name"])
        call { module.forwardAdImpression("custom", null, null, null, null, null, null, null, 5.0, null, it) }
        // The first argument becomes the ad_unit dimension, and this impression is sent without a
        // revenue key.
        assertEquals(listOf("custom", false), sentEvent(2).let { listOf(it.getJSONObject("dimensions")["ad_unit"], it.has("revenue")) })

        // The same map now also holds an int value, and publishEvent rejects with a
        // ClassCastException.
        dims.putInt("count", 3)
        assertTrue(rejection(call { module.publishEvent("e", dims, 0.0, null, null, it) }).startsWith("java.lang.ClassCastException: "))
    }

    @Test
    fun remoteConfigGivesNullWithoutAnSdkAndAssignmentsAsMaps() {
        // Before initSdk the synchronous getters return null rather than throwing.
        assertEquals(List(4) { null }, with(module) {
            listOf(remoteConfigGetString("a"), remoteConfigGetBoolean("a"), remoteConfigGetAssignment("a"), remoteConfigGetAll()) })
        server.setExperiments(JSONArray("""[{"experimentId":"e1","configKey":"a","variants":["true"],"pending":false}]"""))
        init()
        assertEquals(null, call(module::remoteConfigFetch).value)
        assertEquals(true, module.remoteConfigGetBoolean("a"))
        val assignment = mapOf("experimentId" to "e1", "configKey" to "a", "configValue" to "true", "isPending" to false)
        // An assignment maps to its four fields, and an unknown key gives null.
        assertEquals(listOf(assignment, null), listOf(module.remoteConfigGetAssignment("a").plain(), module.remoteConfigGetAssignment("b")))
        assertEquals(listOf(assignment), module.remoteConfigGetAll()!!.toArrayList())
        assertEquals(null, call { module.remoteConfigActivate(WritableNativeArray().apply { pushString("e1") }, it) }.value)
    }

    @Test
    fun attributionAndRetargetingAsMapsAndEventsWithTheCallbackId() {
        // A campaign plus a click for the device's advertiser id gives a non-organic attribution,
        // and the current activity's VIEW intent supplies the retargeting URI.
        server.addCampaign(JSONObject("""{"id":7,"name":"summer","type":"cpi","channel":{"id":3,"name":"video",
            "isIncent":false},"partner":{"id":9,"name":"AdNet"}}"""))
        server.click(adId, "summer")
        ctx.setCurrentActivity(Robolectric.buildActivity(Activity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("my://open?campaign=summer"))).get())
        init()
        val attribution = call(module::getAttribution).value.plain()
        assertEquals(mapOf("id" to 7, "name" to "summer", "type" to "cpi", "isOrganic" to false), attribution["campaign"])
        // sourceId and adsetId are present as keys holding null, not missing.
        assertEquals(listOf(null, null), listOf("sourceId", "adsetId").map { assertTrue(it in attribution); attribution[it] })
        val retargeting = mapOf("wasAlreadyInstalled" to false, "uri" to "my://open?campaign=summer",
            "parameters" to mapOf("campaign" to "summer"), "promotion" to null)
        // The promise value is the retargeting map plus an int callbackId.
        val id = call(module::getPreliminaryRetargetingParameters).value.plain().let { assertEquals(retargeting, it - "callbackId"); it["callbackId"] as Int }

        // Collects five events and groups their data by event name with the belriZa prefix
        // stripped.
        val events = ctx.awaitEvents(5, 20_000).groupBy({ it.name.removePrefix("belriZa") }, { it.data.plain() })
        assertEquals(listOf(attribution), events["Attribution"])
        assertEquals(listOf(retargeting), events["RetargetingParameters"])
        // The preliminary event emitted during init carries id - 1, one less than the id this
        // explicit call got.
        assertEquals(listOf(retargeting + ("callbackId" to id - 1)), events["PreliminaryRetargetingParameters"])
        // Each of the two callback ids gets one validated event with valid true, the same
        // parameters and the attribution's campaign.
        assertEquals(setOf(id - 1, id), events["PreliminaryRetargetingParametersValidated"]!!.map {
            assertEquals(listOf(true, retargeting, attribution["campaign"]), listOf(it["valid"], it["parameters"], (it["attribution"] as Map<*, *>)["campaign"]))
            it["callbackId"] }.toSet())

        // A refused validation emits, as the sixth event, the exception string together with that
        // call's callbackId.
        server.failNext("/retargeting/validate", 1, 400)
        val failedId = call(module::getPreliminaryRetargetingParameters).value.plain()["callbackId"]
        assertEquals(mapOf("exception" to "io.belriza.HttpException: 'HTTP 400'", "callbackId" to failedId),
            ctx.awaitEvents(6, 20_000)[5].data.plain())
    }
}
