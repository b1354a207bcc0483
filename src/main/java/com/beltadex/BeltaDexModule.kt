/*
 * Derives a stable, UUID-shaped string for JavaScript callers by hashing the app package name
 * together with the first available identifier. generateUuid asks getUniqueUserId for an id,
 * trying the advertising id, then the caller's trackingId, then the secure Android id. It hashes
 * the combined input with SHA-256, folds the digest to 16 bytes and formats them as a version 4
 * UUID. Success and failure both go back through the promise.
 */
package com.beltadex

import android.provider.Settings
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class BeltaDexModule internal constructor(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  private val deviceID: String?
    get() = try {
      Settings.Secure.getString(
        reactContext.contentResolver,
        Settings.Secure.ANDROID_ID
      )
    } catch (e: java.lang.Exception) {
      null
    }

  private val gAID: String?
    get() {
      var gaid: String? = null
      try {
        // Returns null when the user limited ad tracking or when the lookup throws.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reactContext)
        if (!adInfo.isLimitAdTrackingEnabled) {
          gaid = adInfo.id
        }
      } catch (e: java.lang.Exception) {
        // the advertising id is optional; fall back to the other ids
      }
      return gaid
    }

  /**
   * Each candidate is lowercased with Locale.ROOT, so the same id gives the same hash whatever the
   * device locale. It throws only when all three are null or empty.
   */
  private fun getUniqueUserId(trackingId: String?): String {
    val idfa = gAID
    val deviceID = deviceID

    return if (!idfa.isNullOrEmpty()) {
      Log.i("BeltaDex", "[JD-UUID] idfa is available: ${idfa.lowercase(Locale.ROOT)}")
      idfa.lowercase(Locale.ROOT)
    } else if (!trackingId.isNullOrEmpty()) {
      Log.i(
        "BeltaDex",
        "[JD-UUID] trackingId is available: ${trackingId.lowercase(Locale.ROOT)}"
      )
      trackingId.lowercase(Locale.ROOT)
    } else if (!deviceID.isNullOrEmpty()) {
      Log.i(
        "BeltaDex",
        "[JD-UUID] DeviceID is available: ${deviceID.lowercase(Locale.ROOT)}"
      )
      deviceID.lowercase(Locale.ROOT)
    } else {
      throw RuntimeException("No unique user id found")
    }
  }

  @ReactMethod
  @Throws(NoSuchAlgorithmException::class)
  fun generateUuid(trackingId: String?, promise: Promise) {
    val bundleId = reactContext.packageName
    // The failure becomes a promise rejection, and the return keeps resolve from also being
    // called.
    val uniqueUserId = try {
      getUniqueUserId(trackingId)
    } catch (e: RuntimeException) {
      promise.reject("EUNSPECIFIED", e.message, e)
      return
    }

    // A fixed prefix, the package name and the id are joined with hyphens, e.g. com.example with
    // id ab12 gives prefix-com.example-ab12.
    val input = "a4deec610d07445d896fbf7b81746aa2-${bundleId.lowercase(Locale.ROOT)}-$uniqueUserId"
    Log.d("BeltaDex", "[JD-UUID] input: $input")
    val mDigest = MessageDigest.getInstance("SHA-256")
    val result = mDigest.digest(input.toByteArray(Charsets.UTF_8))
    val uuidBytes = ByteArray(16)

    // Folds 32 digest bytes into 16: byte i is the XOR of digest bytes 2i and 2i+1, so byte 3
    // comes from bytes 6 and 7.
    for (i in 0..15) {
      uuidBytes[i] = (result[i * 2].toInt() xor result[i * 2 + 1].toInt()).toByte()
    }

    //set version to 4
    uuidBytes[6] = ((uuidBytes[6].toInt() and 0x0f) or 0x40).toByte()
    //set variant to RFC4122
    uuidBytes[8] = ((uuidBytes[8].toInt() and 0x3f) or 0x80).toByte()

    // Each %02x prints one byte as two lowercase hex digits, giving groups of 8-4-4-4-12; the
    // third group always starts with 4.
    val uuid = String.format(
      "%02x%02x%02x%02x" +
        "-%02x%02x" +
        "-%02x%02x" +
        "-%02x%02x" +
        "-%02x%02x%02x%02x%02x%02x",

      uuidBytes[0],
      uuidBytes[1],
      uuidBytes[2],
      uuidBytes[3],
      uuidBytes[4],
      uuidBytes[5],
      uuidBytes[6],
      uuidBytes[7],
      uuidBytes[8],
      uuidBytes[9],
      uuidBytes[10],
      uuidBytes[11],
      uuidBytes[12],
      uuidBytes[13],
      uuidBytes[14],
      uuidBytes[15]
    )

    promise.resolve(uuid)
  }

  companion object {
    const val NAME = "BeltaDex"
  }
}
