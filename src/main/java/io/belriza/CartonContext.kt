/*
 * Groups the shared parts that the id senders use, and awaits the three ids every tracking request
 * carries into one SentIds value.
 */
package io.belriza

import android.content.Context
import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.identity.DeviceInfo

/** What the attribution senders share. */
internal class CartonContext(
    val context: Context,
    val taskExecutor: TaskExecutor,
    val httpClient: HttpClient,
    val deviceInfo: DeviceInfo,
    val logger: SdkLogger,
)

/** The three ids a tracking request carries, as sent. */
internal class SentIds(val advertiserId: String?, val userId: String, val installInstanceId: String) {
    companion object {
        /**
         * Awaits the advertiser, user and install ids in that order. toString lets the user id
         * come from either the UUID or the String future, and the advertiser id may be null.
         */
        suspend fun await(installIdFuture: AsyncFuture, userIdFuture: AsyncFuture, advertiserIdInfoFuture: AsyncFuture) =
            SentIds(
                (advertiserIdInfoFuture.await() as AdvertiserIdInfo).advertiserId,
                userIdFuture.await().toString(),
                installIdFuture.await() as String,
            )
    }
}
