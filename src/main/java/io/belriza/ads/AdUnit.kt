/*
 * Lists the ad formats, each paired with the snake_case string in encodedName.
 */
package io.belriza.ads

enum class AdUnit(val encodedName: String) {
    Banner("banner"),
    Interstitial("interstitial"),
    Rewarded("rewarded"),
    RewardedInterstitial("rewarded_interstitial"),
    Native("native"),
    AppOpen("app_open"),
}
