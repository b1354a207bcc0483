package unnamed

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The host's part for the bundle loader (U24, against the bundle server replacement) and the device info (U25). */
@RunWith(RobolectricTestRunner::class)
class UnnamedBundleExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        BundleServer().use { server ->
            Environment.PRODUCTION.setBaseUrl(server.baseUrl())
            BundlePreferences.setBundleKey(app, "example-key")
            server.serve("b1", "1.0", BundleOutcome.zip("first bundle"))
            for (step in listOf("first run", "second run", "new bundle")) {
                if (step == "new bundle") server.serve("b2", "2.0", BundleOutcome.zip("second bundle"))
                val bundle = BundleOutcome.load(app).bundle!!
                println("U24 $step: id=${bundle.id} version=${bundle.version} path=${bundle.path}")
            }
            println("U24 server saw: " + server.requests().map { it.substringBefore('?') })
            server.fail(500)
            println("U24 server down: falls back to " + BundleOutcome.load(app).bundle!!.path)
        }
        AppContextHolder.getInstance().setContext(app)
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("0b1c2d3e-example", false))
        AdIdInfo.refresh(app)
        DeviceInfo().run {
            println("U25 language=$language store=$store platform=$platform os=$osVersion timeZone=$timeZone theme=$theme adTracking=$adTrackingEnabled adId=$advertisingId")
        }
    }
}
