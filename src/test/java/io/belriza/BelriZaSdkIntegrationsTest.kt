package io.belriza

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.facebook.FacebookSdk
import com.google.android.play.core.integrity.IntegrityManagerFactory as Play
import io.belriza.identity.IntegrityResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.AppLinkData

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkIntegrationsTest : SdkTestBase() {
    class KatanaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("aid", "androidid", "limit_tracking")).apply { addRow(arrayOf("a1", "d1", "1")) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After
    fun resetStandIns() {
        Play.reset()
        FacebookSdk.setInitialized(false)
        AppLinkData.setDeferred(null)
    }

    private fun integrity(sdk: BelriZaSdk) = sdk.startFutures.map { it.value() }.filterIsInstance<IntegrityResult>().single()

    private fun cacheAppLink(json: String) = app.getSharedPreferences("com.facebook.sdk.APPLINK_INFO", 0).edit()
        .putString("al_applink_data", json).putString("campaign_ids", "c1").commit()

    private fun facebookData(): JSONObject {
        waitFor { server.requests("/integrations/facebook").isNotEmpty() }
        return server.requests("/integrations/facebook").single().body
    }

    @Test
    fun tokenCarriesInstallIdAndSecretIsCheckedByTheServerAndIsNotAskedForOnceStored() {
        Play.setAvailable(true)
        val sdk = build()
        val token = integrity(sdk).token
        val installId = sdk.getInstallInstanceId().value() as String
        val install = server.install(installId)
        assertEquals(listOf("$installId:${install.getString("integritySecret")}"), Play.requestHashes())
        assertEquals(token, install.getString("integrityToken"))
        assertTrue(integrity(build()).hasStoredToken)
        assertEquals(1, Play.requestHashes().size)
    }

    @Test
    fun emptyTokenIsFinalAndReusedOnRestartAndPlayCodesDecideRetries() {
        Play.setAvailable(true)
        Play.setToken("")
        val sdk = build()
        val empty = integrity(sdk).exception!!
        assertEquals(1000, empty.errorCode)
        assertFalse(empty.isRetryAbleErrorCode)
        sdk.stop()
        sdk.start()
        assertEquals(empty, integrity(sdk).exception)
        assertEquals(1, Play.requestHashes().size)

        Play.reset()
        Play.setAvailable(true)
        Play.failNext(-7, 1)
        val fatal = integrity(build()).exception!!
        assertEquals(-7, fatal.errorCode)
        assertEquals(1, Play.requestHashes().size)
        Play.failNext(-12, 1)
        assertNull(integrity(build()).exception)
        assertEquals(3, Play.requestHashes().size)
    }

    @Test
    fun facebookDeferredLinkCachedLinkAndAttributionIdReachTheServer() {
        Robolectric.setupContentProvider(KatanaProvider::class.java, "com.facebook.katana.provider.AttributionIdProvider")
        cacheAppLink("""{"target_url":"https://old"}""")
        AppLinkData.setDeferred(AppLinkData(Uri.parse("myapp://promo"), "ad", "SALE",
            Bundle().apply { putString("k", "v") }, JSONObject("""{"campaign":"summer"}""")))
        FacebookSdk.setInitialized(true)
        build()
        val data = facebookData()
        val link = data.getJSONObject("appLink")
        assertEquals(listOf("myapp://promo", "ad", "SALE", "v", "summer"),
            listOf("target_url", "ref", "promotion_code", "k", "campaign").map { link.getString(it) })
        assertEquals("c1", data.getJSONObject("cached").getString("campaignIds"))
        assertEquals("""{"aid":"a1","androidId":"d1","limitTracking":true,"provider":"katana"}""",
            data.getJSONObject("attributionId").toString())
    }

    @Test
    fun withoutFacebookNothingIsSentAndMalformedCachedJsonGivesAnEmptyLink() {
        cacheAppLink("{bad")
        build().startFutures.forEach { it.value() }
        assertTrue(server.requests("/integrations/facebook").isEmpty())
        FacebookSdk.setInitialized(true)
        build()
        val data = facebookData()
        assertEquals(0, data.getJSONObject("appLink").length())
        assertEquals("{bad", data.getJSONObject("cached").getString("appLinkData"))
        assertTrue(data.isNull("attributionId"))
    }
}
