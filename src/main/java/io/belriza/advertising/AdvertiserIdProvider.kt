/*
 * Reads the advertiser id and the limit-ad-tracking flag through Google Play services'
 * AdvertisingIdClient.
 */
package io.belriza.advertising

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.attribution.AdvertiserIdInfo

/** Reads the advertiser id; blocking. */
fun interface AdvertiserIdProvider {
    fun getAdvertiserIdInfo(): AdvertiserIdInfo
}

/** The advertiser id from Google Play services. */
class PlayAdvertiserIdProvider(private val context: Context) : AdvertiserIdProvider {
    override fun getAdvertiserIdInfo(): AdvertiserIdInfo {
        // This call blocks until Play services answers, and its exceptions reach the caller.
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        return object : AdvertiserIdInfo {
            // Both values are read once here, so the object returned does not change later.
            override val advertiserId: String? = info.id
            override val isLimitedAdTracking: Boolean = info.isLimitAdTrackingEnabled
        }
    }
}
