/*
 * Tests the React Native Util conversions in both directions. SDK models such as campaigns, status
 * and permissions become bridge maps, and bridge maps become PlaytimeOptions and user profiles.
 * The map helper builds a WritableNativeMap from pairs, and results are read back through
 * toHashMap. Unset optional fields must appear as explicit nulls and unset lists as empty arrays.
 */
package io.privonor.sdk.reactnative

import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import io.privonor.sdk.PlaytimeCampaignsState.BLOCKED
import io.privonor.sdk.PlaytimeCampaignsState.GEO_MISMATCH
import io.privonor.sdk.PlaytimeCampaignsState.READY
import io.privonor.sdk.PlaytimeGender
import io.privonor.sdk.PlaytimeStatus
import io.privonor.sdk.PlaytimeStatusDetails
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeCampaign.EventConfig
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeCashbackConfig
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeCashbackReward
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeCashbackRewardEvent
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeMedia
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimePromotion
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeRewardAction
import io.privonor.sdk.studio.PlaytimeCampaign.PlaytimeRewardActionMultiplier
import io.privonor.sdk.studio.PlaytimePermissionsResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.format.DateTimeParseException

@RunWith(RobolectricTestRunner::class)
class UtilTest {

  /**
   * Only null, String, map and array values are written; a value of any other type matches no
   * branch and is skipped.
   */
  private fun map(vararg pairs: Pair<String, Any?>) = WritableNativeMap().apply {
    for ((k, v) in pairs) when (v) {
      null -> putNull(k)
      is String -> putString(k, v)
      is WritableNativeMap -> putMap(k, v)
      is WritableNativeArray -> putArray(k, v)
    }
  }

  @Test
  fun campaignBecomesAMapWithExplicitNullsAndEmptyArrays() {
    val action = PlaytimeRewardAction(name = "Reach level 5", amount = 120, level = 5, isTimed = true)
    // Only some fields are set, and the rest take constructor defaults that the assertions below
    // expect as nulls or empty lists.
    val campaign = PlaytimeCampaign(
      "c-1", "Castle", "Build it", "com.castle", score = 0.5f,
      eventConfig = EventConfig(
        sequentialActions = listOf(action), totalCoinsPossible = 300,
        cashbackReward = PlaytimeCashbackConfig(
          exchangeRate = 2f,
          pendingRewards = PlaytimeCashbackReward(10, listOf(PlaytimeCashbackRewardEvent(10, "2026-01-01"))),
        ),
        multipliersActions = listOf(PlaytimeRewardActionMultiplier("purchase", multiplierFactorPercentage = 150)),
      ),
      image = PlaytimeMedia("land.png", null),
      promotion = PlaytimePromotion("Double", boostFactor = 2f),
      isCompleted = true,
    )
    val m = Util.campaignToReadableMap(campaign).toHashMap()

    assertEquals("com.castle", m["appID"])
    // The float 0.5f comes back as the double 0.5.
    assertEquals(0.5, m["score"])
    assertEquals(true, m["isCompleted"])
    assertNull(m["video"])
    // containsKey shows that the null is written explicitly, not left out.
    assertTrue(m.containsKey("featuredPosition") && m["featuredPosition"] == null)
    assertEquals(mapOf("landscape" to "land.png", "portrait" to null), m["image"])
    assertEquals(2.0, (m["promotion"] as Map<*, *>)["boostFactor"])

    val config = m["eventConfig"] as Map<*, *>
    assertEquals(300, config["totalCoinsPossible"])
    // bonusActions was never set, yet it appears as an empty list.
    assertEquals(emptyList<Any>(), config["bonusActions"])
    val a = (config["sequentialActions"] as List<*>).single() as Map<*, *>
    // isRewardedForPromotion is unset and maps to null.
    assertEquals(listOf("Reach level 5", 120, 5, true, null), listOf(a["name"], a["amount"], a["level"], a["isTimed"], a["isRewardedForPromotion"]))
    val multiplier = (config["multipliersActions"] as List<*>).single() as Map<*, *>
    assertEquals(listOf("purchase", 150, null), listOf(multiplier["eventName"], multiplier["multiplierFactorPercentage"], multiplier["usedLevels"]))

    val cashback = config["cashbackReward"] as Map<*, *>
    assertEquals(2.0, cashback["exchangeRate"])
    // completedRewards was not given, so it is null, while pendingRewards nests its events with
    // receivedAt as null.
    assertNull(cashback["completedRewards"])
    assertEquals(
      mapOf("totalCoins" to 10, "events" to listOf(mapOf("coins" to 10, "processAt" to "2026-01-01", "receivedAt" to null))),
      cashback["pendingRewards"],
    )
  }

  @Test
  fun statusDetailsAndPermissionsBecomeMaps() {
    // States are written by their enum names, in list order.
    val status = PlaytimeStatus(true, PlaytimeStatusDetails(false, true, listOf(BLOCKED, READY, GEO_MISMATCH)))
    assertEquals(
      mapOf("isInitialized" to true, "details" to mapOf(
        "isFraud" to false, "campaignsAvailable" to true, "campaignsState" to listOf("BLOCKED", "READY", "GEO_MISMATCH"))),
      Util.statusToReadableMap(status).toHashMap(),
    )
    // A null campaignsState becomes an empty array.
    assertEquals(emptyList<Any>(), Util.statusDetailsToReadableMap(PlaytimeStatusDetails(true, false, null)).toHashMap()["campaignsState"])
    val permissions = PlaytimePermissionsResponse(PlaytimePermissionsResponse.Permissions(true, false))
    assertEquals(
      mapOf("permissions" to mapOf("isUsagePermissionAccepted" to true, "isTOSAccepted" to false)),
      Util.permissionToReadableMap(permissions).toHashMap(),
    )
  }

  @Test
  fun optionsMapBecomesPlaytimeOptionsMarkedAsReactNative() {
    val options = Util.constructOptionsFrom(map(
      "userId" to "u-7",
      "params" to map("placement" to "home", "promotionTag" to "spring"),
      "extensions" to map("subId1" to "a", "subId5" to "e"),
      "userProfile" to map("gender" to "Male", "birthday" to "1990-05-01T00:00:00.000Z"),
      "sdkHash" to "h-1",
    ))
    // wrapper is RN whatever the map holds, including the null map below.
    assertEquals(listOf("u-7", "h-1", "RN"), listOf(options.userId, options.SDKHash, options.wrapper))
    // Keys missing from params and extensions come back null.
    assertEquals(listOf("home", null, "spring"), listOf(options.params!!.placement, options.params!!.uaNetwork, options.params!!.promotionTag))
    assertEquals(listOf("a", null, "e"), listOf(options.extensions!!.subId1, options.extensions!!.subId2, options.extensions!!.subId5))
    assertEquals(PlaytimeGender.MALE, options.userProfile!!.gender)
    // The birthday string is read as an instant, and time is its millisecond count since the epoch
    // in UTC.
    assertEquals(641520000000L, options.userProfile!!.birthday!!.time)

    val defaults = Util.constructOptionsFrom(null)
    assertEquals(listOf(null, null, "RN"), listOf(defaults.userId, defaults.params, defaults.wrapper))
    // An explicit null sdkHash gives a null SDKHash, an unknown gender name maps to UNKNOWN, and a
    // missing birthday stays null.
    val nullHash = Util.constructOptionsFrom(map("sdkHash" to null, "userProfile" to map("gender" to "other")))
    assertNull(nullHash.SDKHash)
    assertEquals(PlaytimeGender.UNKNOWN, nullHash.userProfile!!.gender)
    assertNull(nullHash.userProfile!!.birthday)
  }

  @Test(expected = DateTimeParseException::class)
  fun malformedBirthdayThrows() {
    // A birthday with no time or zone part fails to parse, and the DateTimeParseException escapes.
    Util.constructPlaytimeUserProfile(map("birthday" to "1990-05-01"))
  }

  @Test
  fun extractTokensKeepsTheTokensReadBeforeABadElement() {
    // The map at index 2 stops extraction, so t3 after it is never read; a null map gives an empty
    // list.
    val tokens = WritableNativeArray().apply { pushString("t1"); pushString("t2"); pushMap(map()); pushString("t3") }
    assertEquals(listOf("t1", "t2"), Util.extractTokens(map("tokens" to tokens)))
    assertEquals(emptyList<String>(), Util.extractTokens(null))
  }
}
