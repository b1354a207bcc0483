package io.belriza

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.belriza.attribution.Attribution
import io.belriza.retargeting.PreliminaryRetargetingParameters
import io.belriza.retargeting.PreliminaryRetargetingParameters.ValidateResult
import io.belriza.retargeting.PreliminaryRetargetingParametersListener
import io.belriza.retargeting.RetargetingParameters
import io.belriza.retargeting.RetargetingParametersListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class BelriZaSdkAttributionTest : SdkTestBase() {
    private fun buildOpenedBy(link: String): BelriZaSdk {
        val activity = Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()
        return BelriZaSdkBuilder(activity, "key").setServerUrl(server.url()).build().also { sdks += it }
    }

    @Test
    fun attributionAndValidatedDeepLinkComeFromTheServerAndReachTheListeners() {
        server.addCampaign(JSONObject("""{"id":7,"name":"summer","type":"cpi","channel":{"id":3,"name":"video",
            "isIncent":false},"partner":{"id":9,"name":"AdNet"},"adsetId":"set-1"}"""))
        server.click(adId, "summer")
        val sdk = buildOpenedBy("myapp://open?campaign=summer&promotion=SALE")
        val heard = Collections.synchronizedList(mutableListOf<Any?>())
        val listener = object : AttributionListener, RetargetingParametersListener, PreliminaryRetargetingParametersListener {
            override fun onAttributionReceived(attribution: Attribution) { heard += attribution }
            override fun onRetargetingParametersReceived(p: RetargetingParameters?) { heard += p }
            override fun onPreliminaryRetargetingParametersReceived(p: PreliminaryRetargetingParameters?) { heard += p }
        }
        sdk.registerAttributionListener(listener)
        sdk.registerPreliminaryRetargetingParametersListener(listener)
        sdk.registerRetargetingParametersListener(listener)
        val preliminary = sdk.getPreliminaryRetargetingParameters()!!
        assertEquals(mapOf("campaign" to "summer", "promotion" to "SALE"), preliminary.parameters)
        assertEquals("SALE", preliminary.promotionParameter)
        assertFalse(preliminary.wasAlreadyInstalled())

        val attribution = sdk.getAttribution().value() as Attribution
        assertEquals(listOf("summer", "AdNet", "set-1"), listOf(attribution.campaign.name, attribution.partner.name, attribution.adsetId))
        val install = server.install(sdk.getInstallInstanceId().value() as String)
        assertEquals(install.getLong("firstSeen"), attribution.createdAt.time)

        val result = preliminary.validate().value() as ValidateResult
        assertTrue(result.isValid)
        val validated = sdk.getRetargetingParameters().value() as RetargetingParameters
        assertEquals(preliminary.parameters, validated.parameters)
        waitFor { heard.size == 3 }
        assertTrue(heard.containsAll(listOf(preliminary, attribution, validated)))
        assertEquals(1, server.requests("/attribution").size)
    }

    @Test
    fun unknownCampaignIsNotValidServerErrorsFailAndAReinstallIsARedownload() {
        val first = buildOpenedBy("myapp://open?campaign=winter")
        val result = first.getPreliminaryRetargetingParameters()!!.validate().value() as ValidateResult
        assertFalse(result.isValid)
        assertNull(result.validParameters())
        assertTrue(result.attribution.campaign.isOrganic)
        assertNull(first.getRetargetingParameters().value())
        server.failNext("/retargeting/validate", 1, 400)
        assertEquals(400, (failure(first.getPreliminaryRetargetingParameters()!!.validate()) as HttpException).statusCode)
        assertFalse((first.getAttribution().value() as Attribution).isRedownload)

        assertTrue(buildOpenedBy("myapp://again").getPreliminaryRetargetingParameters()!!.wasAlreadyInstalled())
        app.getSharedPreferences("belriza-sdk", 0).edit().remove("installId").commit()
        assertTrue((build().getAttribution().value() as Attribution).isRedownload)
    }
}
