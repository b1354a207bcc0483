/*
 * Reads the advertising identifier and keeps it only if it has the 8-4-4-4-12 hexadecimal UUID
 * shape. The result pairs that id, or null, with a limited-ad-tracking flag. Any failure is logged
 * and returned as an empty result instead of being thrown, and a kept id is also handed to the
 * logger.
 */
package io.belriza.identity

import io.belriza.SdkLogger
import io.belriza.advertising.AdvertiserIdProvider
import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.attribution.AdvertiserIdInfoImpl

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdvertiserIdFetcher(
    private val advertiserIdProvider: AdvertiserIdProvider,
    private val logger: SdkLogger
) : RetryableTask {
    override suspend fun execute(): AdvertiserIdInfoImpl {
        val result = try {
            // withContext runs the provider call on the IO pool, so execute can be awaited from
            // any dispatcher.
            val advertiserIdInfo: AdvertiserIdInfo = withContext(Dispatchers.IO) {
                advertiserIdProvider.getAdvertiserIdInfo()
            }

            val advertiserId = advertiserIdInfo.advertiserId
            val isValidAdvertiserId = !advertiserId.isNullOrEmpty() && advertiserIdRegex.matches(
                advertiserId
            ) && "" != advertiserId
            // An id that fails validation forces limited tracking on, so a malformed id yields
            // (null, true).
            val limitedAdTracking = advertiserIdInfo.isLimitedAdTracking || !isValidAdvertiserId

            AdvertiserIdInfoImpl(
                if (!isValidAdvertiserId) null
                else UUID.fromString(advertiserId),
                limitedAdTracking
            )
        } catch (throwable: Throwable) {
            logger.warn("Failed to read advertiser id", throwable)
            // Unlike the invalid-id case, this failure result reports tracking as not limited.
            AdvertiserIdInfoImpl(null, false)
        }

        result.advertiserId?.let {
            logger.setAdvertiserId(it)
        }

        return result
    }

    companion object {
        private val advertiserIdRegex = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    }
}
