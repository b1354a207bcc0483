/*
 * Produces a per-install user id as a UUID. execute reuses any id the install tracker already
 * holds. Otherwise it waits for the advertiser id and picks the first non-empty of the advertiser,
 * tracking or device id. It hashes that id with the lowercased package name using SHA-256, folds
 * the digest into a version-4 UUID string, and stores the string in the tracker. Errors are logged
 * and rethrown.
 */
package io.belriza.identity

import io.belriza.AsyncFuture
import io.belriza.InstallIdTracker
import io.belriza.SdkLogger
import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.log.Logger

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

internal class UserIdGenerator(
    private val deviceInfo: DeviceInfo,
    private val logger: SdkLogger,
    private val installIdTracker: InstallIdTracker,
    private val attributionParams: AttributionParams,
    private val applicationPackageName: String
) : RetryableTask {

    override suspend fun execute(): UUID {
        return try {
            val userIdString = generateUserId(logger, installIdTracker, attributionParams, applicationPackageName)
            UUID.fromString(userIdString)
        } catch (exception: Exception) {
            logger.error("Unable to create user id", exception)
            throw exception
        }

    }

    private suspend fun generateUserId(
        logger: Logger,
        installIdTracker: InstallIdTracker,
        attributionParams: AttributionParams,
        applicationPackageName: String
    ): String {
        // When the tracker returns an id, it is used as it is and no hashing happens.
        val alreadyPresentId = (installIdTracker.userIdFuture().await() as UUID?)?.toString()

        if (alreadyPresentId != null) {
            return alreadyPresentId
        }

        // The cast assumes the future resolves to AdvertiserIdInfo; any other value throws
        // ClassCastException, which execute logs and rethrows.
        val advertiserIdInfo = attributionParams.advertiserIdFuture.await() as AdvertiserIdInfo
        val userId = hashUserId(
            logger,
            advertiserIdInfo.advertiserId,
            attributionParams.trackingId,
            deviceInfo.getDeviceId(""),
            applicationPackageName
        )

        // Storing the id here lets later calls take the early return above.
        installIdTracker.updateUserId(userId)

        return userId
    }

    private fun hashUserId(
        logger: Logger,
        advertiserId: String?,
        trackingId: String?,
        deviceId: String?,
        applicationPackageName: String
    ): String {
        val appId = applicationPackageName.lowercase()
        // The order of preference is advertiser, then tracking, then device id; each is lowercased
        // so letter case does not change the hash.
        val preferredId = if (!advertiserId.isNullOrEmpty()) {
            advertiserId.lowercase()
        } else if (!trackingId.isNullOrEmpty()) {
            trackingId.lowercase()
        } else if (!deviceId.isNullOrEmpty()) {
            deviceId.lowercase()
        } else {
            throw RuntimeException("No unique user id found")
        }

        val salt = String.format(Locale.US, SALT_FORMAT, appId, preferredId)
        val digestBytes: ByteArray = try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.digest(salt.toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            logger.error("Unable to generate userId", e)
            throw e
        }

        val hashBytes = ByteArray(16)
        // Each output byte XORs an adjacent pair of digest bytes, folding 32 bytes into 16; for
        // example, 0x12 and 0x34 give 0x26.
        for (i in 0..15) {
            val first = digestBytes[i * 2]
            val second = digestBytes[i * 2 + 1]
            hashBytes[i] = (first.toInt() xor second.toInt()).toByte()
        }

        // Set the version (4) and variant bits of the resulting UUID
        hashBytes[6] = (hashBytes[6].toInt() and 15 or 64).toByte()
        // Worked through: a byte of 0xff becomes 0x4f at index 6 and 0xbf at index 8.
        hashBytes[8] = (hashBytes[8].toInt() and 63 or 128).toByte()
        // %02x formats a negative Byte as its unsigned 8-bit value, so every byte yields exactly
        // two hex digits.
        return String.format(
            Locale.US,
            INSTALL_ID_FORMAT,
            hashBytes[0],
            hashBytes[1],
            hashBytes[2],
            hashBytes[3],
            hashBytes[4],
            hashBytes[5],
            hashBytes[6],
            hashBytes[7],
            hashBytes[8],
            hashBytes[9],
            hashBytes[10],
            hashBytes[11],
            hashBytes[12],
            hashBytes[13],
            hashBytes[14],
            hashBytes[15]
        )
    }

    data class AttributionParams(
        val advertiserIdFuture: AsyncFuture,
        val trackingId: String?,
    )

    companion object {
        private const val SALT_FORMAT = "a4deec610d07445d896fbf7b81746aa2-%s-%s"
        private const val INSTALL_ID_FORMAT = "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x"
    }
}
