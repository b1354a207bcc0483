/*
 * Checks that DeviceInfo gathers language, install store, platform, OS release, time zone, theme
 * and advertising state, and that it gives the advertising id only while tracking is allowed. The
 * test sets every source itself. The fr-night qualifier supplies language and the dark theme, the
 * package manager's install source supplies the store, and the AdvertisingIdClient answer goes
 * through AdIdInfo.refresh before each DeviceInfo is built.
 */
package unnamed

import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    /**
     * The JVM-wide default time zone is captured at construction so that restore can undo the
     * Paris setting for later tests.
     */
    private val zone = TimeZone.getDefault()

    @After fun restore() {
        TimeZone.setDefault(zone)
        AdvertisingIdClient.setFailure(null)
    }

    @Test
    @Config(qualifiers = "fr-night")
    fun snapshotHoldsDeviceFactsAndTheAdIdOnlyWhenTrackingIsAllowed() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.getInstance().setContext(app)
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("ad-1", false))
        AdIdInfo.refresh(app)
        val info = DeviceInfo()
        assertEquals(listOf("fr", "com.android.vending", "android", Build.VERSION.RELEASE, "Europe/Paris", "dark", true, "ad-1"),
            info.run { listOf(language, store, platform, osVersion, timeZone, theme, adTrackingEnabled, advertisingId) })

        // With the second Info argument true, adTrackingEnabled turns false and advertisingId
        // becomes null; refresh runs again before the new snapshot is taken.
        AdvertisingIdClient.setAnswer(AdvertisingIdClient.Info("ad-1", true))
        AdIdInfo.refresh(app)
        assertEquals(listOf(false, null), DeviceInfo().run { listOf(adTrackingEnabled, advertisingId) })
    }
}
