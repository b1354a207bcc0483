/*
 * Holds a snapshot of device and app attributes. Each field is read once when the object is
 * constructed, from the locale, the time zone, build info and helper objects. Later device changes
 * show up only if the fields are reassigned.
 */
package unnamed

import android.os.Build
import java.util.Locale
import java.util.TimeZone

class DeviceInfo {
    val sdkInfo = SdkInfo()
    var language: String? = Locale.getDefault().language
    var store: String? = StoreInfo.getStore()
    var storeView: Boolean? = StoreInfo.getStoreView()
    var adTrackingEnabled: Boolean = AdIdInfo.getAdTrackingEnableIfPresent()
    var advertisingId: String? = AdIdInfo.getAdvertisingIdIfAllowed()
    var platform: String? = "android"
    var osVersion: String? = Build.VERSION.RELEASE
    var timeZone: String? = TimeZone.getDefault().id
    var theme: String? = ThemeResolver.getTheme(AppContextHolder.getInstance().getContext())
}
