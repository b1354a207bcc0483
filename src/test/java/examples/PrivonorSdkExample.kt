package examples

import io.privonor.core.net.CampaignsRecorder
import io.privonor.core.net.TestBackend
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.reactnative.Util
import io.privonor.sdk.studio.PlaytimeStudio
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Does an app's part: fetches the campaigns a backend replacement serves and converts one for React Native. */
@RunWith(RobolectricTestRunner::class)
class PrivonorSdkExample {
    @Test
    fun run() {
        val server = TestBackend.reset()
        server.config["EnableViewTracking"] = true
        server.addCampaign(TestBackend.campaign("camp-1", "com.example.puzzle").put("score", 4.5).put("appCategory", "puzzle"))
        server.addCampaign(TestBackend.campaign("camp-2", "com.example.racer"))
        val listener = CampaignsRecorder()
        PlaytimeStudio.getCampaigns(RuntimeEnvironment.getApplication(), PlaytimeOptions().apply { userId = "player-1" }, listener)

        val result = listener.next()
        val campaigns = (result as PlaytimeCampaignResponse).campaigns
        println("campaigns: " + campaigns.map { "${it.campaignUUID} ${it.appName} (${it.appID})" })
        println("first for React Native: " + Util.campaignToReadableMap(campaigns[0]))
        println("server saw: " + server.received.map { "${it.endpoint} ${it.body}" })
    }
}
