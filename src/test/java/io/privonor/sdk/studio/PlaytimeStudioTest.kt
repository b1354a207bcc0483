/*
 * Checks PlaytimeStudio's campaign fetching against TestBackend under Robolectric. A first
 * getCampaigns call initialises the SDK on its own, and a fetch by tags splits params and
 * extensions between the campaigns and init requests. A null context, or a failure of either
 * request, reaches the campaigns listener as a PlaytimeCampaignResponseError. Every test instance
 * gets a freshly reset backend and a new CampaignsRecorder, so results are read back in call order
 * with listener.next(). The explicit-init test idles the main looper while it polls, so a callback
 * posted there can run.
 */
package io.privonor.sdk.studio

import android.os.Looper
import io.privonor.core.net.CampaignFetchException
import io.privonor.core.net.CampaignsRecorder
import io.privonor.core.net.CoreDependencies
import io.privonor.core.net.InitialisationErrorNotifier
import io.privonor.core.net.PlaytimeInitState
import io.privonor.core.net.PlaytimeInitialisationListener
import io.privonor.core.net.TestBackend
import io.privonor.core.net.TestBackend.campaign
import io.privonor.johttp.HttpError
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeExtensions
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaytimeStudioTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so this reset runs before every test and
     * campaigns, config and pending failures do not carry over from one test to the next.
     */
    private val server = TestBackend.reset()
    private val listener = CampaignsRecorder()
    /**
     * The placement goes in params and subId1 in extensions;
     * campaignsByTokensSendOnlyTheParamsAndTags shows the first goes out with the campaigns
     * request and the second only with init.
     */
    private val options = PlaytimeOptions().apply {
        userId = "user-1"
        params = PlaytimeParams.Builder().setPlacement("home").build()
        extensions = PlaytimeExtensions.Builder().setSubId1("s1").build()
    }

    /**
     * An error response fails the cast with ClassCastException, so an unexpected error shows up as
     * a test failure here rather than as a wrong list.
     */
    private fun uuids(result: Any) = (result as PlaytimeCampaignResponse).campaigns.map { it.campaignUUID }

    @Test
    fun campaignsArriveAfterAnImplicitInit() {
        server.config["EnableViewTracking"] = true
        server.addCampaign(campaign("c1", "com.game.one"))
        server.addCampaign(campaign("c2", "com.game.two"), "vip")
        PlaytimeStudio.getCampaigns(app, options, listener)
        PlaytimeStudio.getCampaigns(app, options, listener)

        // Both calls get only c1, because c2 carries the vip tag and these fetches ask for no
        // tags.
        assertEquals(listOf("c1"), uuids(listener.next()))
        assertEquals(listOf("c1"), uuids(listener.next()))
        // single() shows the second getCampaigns reuses the first initialisation instead of
        // sending init again.
        assertEquals("user-1", server.received("init").single().getString("userId"))
        assertTrue(PlaytimeInitState.isInitialized && CoreDependencies.lazyCoreComponents.isInitialized())
        // The served config value EnableViewTracking is persisted in storage under the "config_"
        // prefix.
        assertTrue(CoreDependencies.lazyStorage.value.get("config_EnableViewTracking", false))
    }

    @Test
    fun nullContextGivesContextIsNullAndNoInit() {
        // assertSame below requires the exact shared CONTEXT_IS_NULL throwable, not just an equal
        // one.
        PlaytimeStudio.getCampaigns(null, options, listener)

        val error = listener.next() as PlaytimeCampaignResponseError
        assertSame(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable, error.exception)
        assertTrue(server.received("init").isEmpty())
    }

    @Test
    fun campaignsByTokensSendOnlyTheParamsAndTags() {
        server.addCampaign(campaign("c1", "a"))
        server.addCampaign(campaign("c2", "b"), "vip", "new")
        server.addCampaign(campaign("c3", "c"), "old")
        // With tokens vip and x, only c2 matches: c1 has no tags and c3 has only "old". The
        // unknown token x is still sent.
        PlaytimeStudio.getCampaigns(app, listOf("vip", "x"), options, listener)

        assertEquals(listOf("c2"), uuids(listener.next()))
        val sent = server.received("campaigns").single()
        assertEquals("home", sent.getJSONObject("params").getString("placement"))
        assertEquals("[\"vip\",\"x\"]", sent.getJSONArray("tags").toString())
        // Extensions stay out of the campaigns body and travel with the init request instead, as
        // the next line checks.
        assertFalse(sent.has("extensions"))
        assertEquals("s1", server.received("init").single().getJSONObject("extensions").getString("subId1"))
    }

    @Test
    fun failuresReachTheCampaignsListener() {
        // A 503 on init is wrapped as a CampaignFetchException whose cause is a PlaytimeException,
        // the SDK stays uninitialised and no campaigns request is made.
        server.failNext("init", 503)
        PlaytimeStudio.getCampaigns(app, listOf("vip"), options, listener)
        val initError = (listener.next() as PlaytimeCampaignResponseError).exception
        assertTrue(initError is CampaignFetchException && initError.cause is PlaytimeException)
        assertFalse(PlaytimeInitState.isInitialized)
        assertTrue(server.received("campaigns").isEmpty())

        // failNext affects one request only, so this call's init retries and succeeds, and the 500
        // on campaigns reaches the listener as the raw HttpError.
        server.failNext("campaigns", 500)
        PlaytimeStudio.getCampaigns(app, options, listener)
        assertTrue((listener.next() as PlaytimeCampaignResponseError).exception is HttpError)
    }

    @Test
    fun explicitInitFailureReachesTheRegisteredListenerOnly() {
        server.failNext("init", 500)
        val heard = LinkedBlockingQueue<Any>()
        PlaytimeStudio.init(app, options, object : PlaytimeInitialisationListener {
            override fun onInitialisationSuccess() { heard.add("success") }
            override fun onInitialisationError(e: PlaytimeException) { heard.add(e) }
        })
        var result: Any? = null
        // Up to 3000 rounds of main-looper idling and a 10 ms poll, so the wait lasts about 30
        // seconds at most.
        for (i in 0 until 3000) {
            shadowOf(Looper.getMainLooper()).idle()
            result = heard.poll(10, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        assertTrue(result is PlaytimeException)
        // Exactly one callback arrived, the error, and no success followed it.
        assertTrue(heard.isEmpty())

        // With no listener registered, calling InitialisationErrorNotifier directly must deliver
        // nothing to the earlier listener.
        PlaytimeInitState.initialisationListener = null
        InitialisationErrorNotifier(result as PlaytimeException)()
        assertTrue(heard.isEmpty())
    }
}
