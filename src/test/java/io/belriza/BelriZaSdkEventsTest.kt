package io.belriza

import io.belriza.ads.AdImpression
import io.belriza.events.JtProgressionEvent
import io.belriza.events.Money
import io.belriza.events.TimeUnitGroup
import io.belriza.exceptions.SdkNotTrackingException
import io.belriza.integrations.firebase.FirebaseAppInstanceIdCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkEventsTest : SdkTestBase() {
    @Test
    fun customAndFirebaseIdsReachTheServerOnceForTheInstallId() {
        val sdk = build { setUserId("start-user") }
        val installId = sdk.getInstallInstanceId().value() as String
        sdk.startFutures.forEach { it.value() }
        assertEquals("start-user", server.install(installId).getString("customUserId"))
        sdk.setUserId("user-42").value()
        assertEquals("user-42", server.install(installId).getString("customUserId"))

        sdk.setFirebaseAppInstanceId("fid-1").value()
        assertEquals(false, sdk.setFirebaseAppInstanceId("fid-1").value())
        val callback = FirebaseAppInstanceIdCallback(sdk)
        callback(null)
        callback("fid-2")
        waitFor { server.install(installId).optString("firebaseAppInstanceId") == "fid-2" }
        assertEquals(2, server.requests("/firebase-id").size)
        val sent = server.requests("/firebase-id")[0].body
        assertEquals(sdk.userIdFuture.value().toString(), sent.getString("userId"))
        assertEquals(adId, sent.getString("advertiserId"))
    }

    @Test
    fun afterAnInstallIdChangeTheStoredIdsAreSentAgain() {
        val first = build()
        val oldId = first.getInstallInstanceId().value() as String
        first.setUserId("user-42").value()
        first.setFirebaseAppInstanceId("fid-1").value()
        first.shutdown()
        app.getSharedPreferences("belriza-sdk", 0).edit().clear().commit()

        val sdk = build()
        val newId = sdk.getInstallInstanceId().value() as String
        sdk.installIdTracker.launchInstallIdChange(oldId, sdk.userIdFuture, sdk.advertiserIdFuture)
        waitFor { server.install(newId).has("customUserId") && server.install(newId).has("firebaseAppInstanceId") }
        assertEquals("user-42", server.install(newId).getString("customUserId"))
        assertEquals("fid-1", server.install(newId).getString("firebaseAppInstanceId"))
        assertEquals("installId changed", server.requests("/custom-user-id").last().body.getString("trigger"))
    }

    @Test
    fun eventsPurchasesAndAdImpressionsReachTheServerWithTheThreeIds() {
        val sdk = build()
        val event = AppEvent("level_up").apply {
            addDimension("level", "3")
            setSeconds(12.5)
            setValue(Money(1.99, "EUR"))
        }
        sdk.publishEvent(event).value()
        sdk.publishEvent(JtProgressionEvent(JtProgressionEvent.Action.COMPLETE, "w1", "l2", null, 30.0,
            TimeUnitGroup.MILLISECONDS)).value()
        sdk.forwardInApp("coins", "2024-05-01", Money(4.5, "USD")).value()
        sdk.forwardSubscription("pro", "2024-05-02", Money(9.0, "USD")).value()
        sdk.forwardAdImpression(AdImpression("banner", "admob", null, null, null, "home", null, null, null, null)).value()

        val body = server.requests("/events")[0].body
        assertEquals(sdk.getInstallInstanceId().value(), body.getString("installInstanceId"))
        assertEquals(sdk.userIdFuture.value().toString(), body.getString("userId"))
        assertEquals(adId, body.getString("advertiserId"))
        val events = server.install(body.getString("installInstanceId")).getJSONArray("events")
        val levelUp = events.getJSONObject(0)
        assertEquals("3", levelUp.getJSONObject("dimensions").getString("level"))
        assertEquals("seconds", levelUp.getString("unit"))
        assertEquals(12.5, levelUp.getDouble("value"), 0.0)
        assertEquals("EUR", levelUp.getJSONObject("revenue").getString("currency"))
        val progression = events.getJSONObject(1)
        assertEquals("jt_progression", progression.getString("name"))
        assertEquals("""{"jt_action":"complete","jt_progression_1":"w1","jt_progression_2":"l2"}""",
            progression.getJSONObject("dimensions").toString())
        assertEquals("milliseconds", progression.getString("unit"))
        assertEquals(listOf("in_app_purchase", "subscription", "ad_impression"),
            (2..4).map { events.getJSONObject(it).getString("name") })
        assertEquals(4.5, events.getJSONObject(2).getJSONObject("revenue").getDouble("amount"), 0.0)
        val ad = events.getJSONObject(4)
        assertEquals("banner", ad.getJSONObject("dimensions").getString("ad_unit"))
        assertFalse(ad.has("revenue"))
    }

    @Test
    fun eventsFailWhileStoppedAndOnAClientError() {
        val sdk = build { setManualStart(true) }
        assertTrue(failure(sdk.publishEvent(AppEvent("e"))) is SdkNotTrackingException)
        sdk.start()
        server.failNext("/events", 1, 400)
        assertEquals(400, (failure(sdk.publishEvent(AppEvent("e"))) as HttpException).statusCode)
        assertEquals(1, server.requests("/events").size)
    }

    @Test
    fun experimentVariantIsRetriedOnServerErrorsOnly() {
        val sdk = build()
        val installId = sdk.getInstallInstanceId().value() as String
        server.failNext("/experiment-variant", 1, 503)
        sdk.setExperimentVariant("exp", "B", listOf("k"), Date(1000)).value()
        assertEquals("B", server.install(installId).getJSONObject("variants").getString("exp"))
        val sent = server.requests("/experiment-variant")
        assertEquals(2, sent.size)
        assertEquals(1000L, sent[1].body.getLong("startedAt"))
        assertEquals("k", sent[1].body.getJSONArray("tags").getString(0))
        server.failNext("/experiment-variant", 1, 404)
        assertEquals(404, (failure(sdk.setExperimentVariant("exp", "C", null, Date(0))) as HttpException).statusCode)
        assertEquals(3, server.requests("/experiment-variant").size)
    }

    @Test
    fun anonymizeAndTheInAppPurchaseSwitch() {
        val sdk = build()
        sdk.publishEvent(AppEvent("e")).value()
        assertEquals(true, sdk.anonymize().value())
        val installId = sdk.getInstallInstanceId().value() as String
        assertTrue(server.install(installId).getBoolean("anonymized"))
        assertFalse(server.install(installId).has("events"))
        sdk.setAutomaticInAppPurchaseTracking(true)
        assertTrue(sdk.automaticInAppPurchaseTracking)
    }
}
