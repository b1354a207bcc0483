/*
 * Shared helpers for SDK tests. One lazily started offerwall server writes its base URL into
 * CoreDependencies on first access, and reset clears that server and the SDK's init state between
 * tests. campaign builds campaign JSON, and CampaignsRecorder queues campaign outcomes so a test
 * can take them in arrival order.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import org.json.JSONObject
import standin.offerwall.OfferwallServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** One backend replacement for all SDK tests of a run: the SDK builds its HTTP client once, with the first base URL. */
object TestBackend {
    /**
     * The lazy block runs once per JVM, so every later access reuses this server and its URL.
     */
    val server: OfferwallServer by lazy { OfferwallServer().also { CoreDependencies.baseUrl = it.baseUrl } }

    /** The server forgets earlier tests and the SDK starts uninitialised. */
    fun reset(): OfferwallServer {
        // Both fields are cleared so the next initialisation starts without an earlier flag or
        // listener.
        PlaytimeInitState.isInitialized = false
        PlaytimeInitState.initialisationListener = null
        return server.also { it.reset() }
    }

    fun campaign(uuid: String, appID: String): JSONObject =
        JSONObject().put("campaignUUID", uuid).put("appName", "App $uuid").put("appDescription", "Play $uuid").put("appID", appID)
}

/** Keeps what a campaigns request delivered: a [PlaytimeCampaignResponse] or a [PlaytimeCampaignResponseError]. */
class CampaignsRecorder : CampaignsListener {
    private val results = LinkedBlockingQueue<Any>()

    override fun onCampaignsReceived(response: PlaytimeCampaignResponse) {
        results.add(response)
    }

    override fun onCampaignsReceivedError(error: PlaytimeCampaignResponseError) {
        results.add(error)
    }

    /**
     * Blocks up to 30 seconds for the next outcome in arrival order. An empty wait fails with
     * "Nothing delivered".
     */
    fun next(): Any = checkNotNull(results.poll(30, TimeUnit.SECONDS)) { "Nothing delivered" }
}
