/*
 * Supplies the Google Play services advertising id, caching it in memory and in Storage. The
 * memory cache starts from the stored value. Each successful lookup is written back on the
 * executor's cpu scope, so the cached value updates after retrieveAdvertisingId has already
 * returned. getAdvertisingId prefers the cache and otherwise blocks on an io lookup bounded by the
 * timeout. refreshAdvertisingId starts a non-blocking lookup.
 */
package io.privonor.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.privonor.executor.JoExecutorScope
import io.privonor.logger.LogConfig
import io.privonor.logger.logErrorIfNotIgnored
import io.privonor.logger.trace
import io.privonor.storage.Storage

class GooglePlayServicesDataProvider(
    private val context: Context,
    private val storage: Storage,
    private val executor: JoExecutorScope,
    private val logConfig: LogConfig? = null
) {
    /**
     * Volatile because the cpu task writes it while callers read it from their own threads.
     */
    @Volatile
    private var advertisingId: String? = storage.get(GOOGLE_ADVERTISER_ID_KEY)

    private var refreshRequested: Boolean = false

    private fun retrieveAdvertisingId(): String? {
        val advertisingId = try {
            logConfig.trace("Requesting GPS ad id")?.log()
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            logConfig?.let { config ->
                config.logger?.logErrorIfNotIgnored(e, emptyList(), arrayOf(config.logTag))
            }
            // A failed lookup yields null, so nothing is stored and the old cached id stays.
            null
        }
        if (advertisingId != null) {
            logConfig.trace("Received GPS ad id")?.withData("NewValue" to advertisingId)?.log()
            executor.cpu {
                storage.set(GOOGLE_ADVERTISER_ID_KEY, advertisingId)
                this.advertisingId = advertisingId
            }
        }
        return advertisingId
    }

    fun fetchAdvertisingId(timeout: Time = defaultTimeout): String? {
        // A null id from the lookup or a failed executor result both come back as null.
        return executor.ioWithTimeoutBlocking(timeout) { retrieveAdvertisingId() }.getOrNull()
    }

    fun getAdvertisingId(timeout: Time = defaultTimeout): String? =
        getCachedAdvertisingId() ?: fetchAdvertisingId(timeout)

    fun getCachedAdvertisingId(): String? =
        advertisingId

    fun refreshAdvertisingId(force: Boolean = false, timeout: Time = defaultTimeout) {
        // refreshRequested is set and never cleared, so only the first call refreshes unless force
        // is true.
        if (!refreshRequested || force) {
            refreshRequested = true
            logConfig.trace("Refreshing advertising id")?.log()
            executor.ioWithTimeout(timeout) { retrieveAdvertisingId() }
        }
    }

    private companion object {
        const val GOOGLE_ADVERTISER_ID_KEY = "io.privonor.GOOGLE_ADVERTISER_ID"
        val defaultTimeout = seconds(3)
    }
}
