/*
 * Data model for one campaign as the backend describes it, with nested types for reward actions,
 * multipliers, cashback, media and promotion. Only the campaign UUID, app name, description and
 * appID are required. Everything else defaults to null, or to false for isCompleted, and dates and
 * times are kept as strings rather than parsed.
 */
package io.privonor.sdk.studio

/** One offerwall campaign: an app to install and play, with its rewards. */
class PlaytimeCampaign(
    val campaignUUID: String,
    val appName: String,
    val appDescription: String,
    val appID: String,
    val installedAt: String? = null,
    val uninstalledAt: String? = null,
    val rewardingExpiresAfter: Int? = null,
    val rewardingExpiresAt: String? = null,
    val eventConfig: EventConfig? = null,
    val appCategory: String? = null,
    val campaignExpiresAt: String? = null,
    val campaignType: String? = null,
    val featuredPosition: Int? = null,
    val score: Float? = null,
    val image: PlaytimeMedia? = null,
    val video: PlaytimeMedia? = null,
    val iconImage: String? = null,
    val promotion: PlaytimePromotion? = null,
    val isCompleted: Boolean = false,
) {
    /** The campaign's reward steps and coin totals. */
    class EventConfig(
        val sequentialActions: List<PlaytimeRewardAction>? = null,
        val bonusActions: List<PlaytimeRewardAction>? = null,
        val timeBasedActions: List<PlaytimeRewardAction>? = null,
        val totalCoinsCollected: Int? = null,
        val totalCoinsPossible: Int? = null,
        val secondsToNextLevel: Int? = null,
        val totalOriginalCoinsPossible: Int? = null,
        val totalSequentialCoins: Int? = null,
        val totalOriginalSequentialCoins: Int? = null,
        val totalBonusCoins: Int? = null,
        val totalOriginalBonusCoins: Int? = null,
        val cashbackReward: PlaytimeCashbackConfig? = null,
        val multipliersActions: List<PlaytimeRewardActionMultiplier>? = null,
    )

    /**
     * amount is the one field without a default, so every reward action needs it; the other
     * counts, levels and timing values may be absent.
     */
    class PlaytimeRewardAction(
        val name: String? = null,
        val taskDescription: String? = null,
        val taskType: String? = null,
        val playDuration: Int? = null,
        val amount: Int,
        val rewardedAt: String? = null,
        val level: Int? = null,
        val rewardsCount: Int? = null,
        val completedRewards: Int? = null,
        val timedCoinsDuration: Int? = null,
        val timedCoins: Int? = null,
        val originalCoins: Int? = null,
        val isTimed: Boolean? = null,
        val isRewardedForPromotion: Boolean? = null,
        val boosterExpiresAt: String? = null,
    )

    /**
     * Describes a multiplier event with its factor as a percentage and its levels; every field is
     * optional.
     */
    class PlaytimeRewardActionMultiplier(
        val eventName: String? = null,
        val eventDescription: String? = null,
        val multiplierFactorPercentage: Int? = null,
        val multiplierLevels: Int? = null,
        val status: String? = null,
        val usedLevels: Int? = null,
    )

    /**
     * Cashback settings: an exchange rate, per-campaign limits in both USD and coins, and
     * completed and pending rewards in the same PlaytimeCashbackReward shape.
     */
    class PlaytimeCashbackConfig(
        val exchangeRate: Float? = null,
        val cashbackDescription: String? = null,
        val maxLimitPerCampaignUSD: Float? = null,
        val maxLimitPerCampaignCoins: Float? = null,
        val completedRewards: PlaytimeCashbackReward? = null,
        val pendingRewards: PlaytimeCashbackReward? = null,
    )

    class PlaytimeCashbackReward(
        val totalCoins: Int? = null,
        val events: List<PlaytimeCashbackRewardEvent>? = null,
    )

    /**
     * One cashback payment: its coins, and the times it is processed and received, as strings.
     */
    class PlaytimeCashbackRewardEvent(
        val coins: Int? = null,
        val processAt: String? = null,
        val receivedAt: String? = null,
    )

    /**
     * Landscape and portrait variants, in the same shape for image and for video.
     */
    class PlaytimeMedia(val landscape: String? = null, val portrait: String? = null)

    /**
     * A promotion with its boostFactor and its start and end times as strings.
     */
    class PlaytimePromotion(
        val name: String? = null,
        val promotionDescription: String? = null,
        val boostFactor: Float? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val targetingType: String? = null,
    )
}
